#!/usr/bin/env bash
# Compiles the whole tree (build/excluded-files.txt ignored) and prints the errors per file and
# their total. Kotlin errors are those of the whole tree (kotlinc reads the Java sources); Java
# errors are javac's on every Java file, with the classes of the Kotlin files that compile.
# Full messages: target/compile-all/kotlin.log and target/compile-all/java.log.
set -uo pipefail
cd "$(dirname "$0")/.."
out=target/compile-all
rm -rf "$out"
mkdir -p "$out/java-classes"

# Kotlin: the whole tree, then again without the Kotlin files that failed (and those that then
# fail through them) until the rest compiles, so that javac sees every Kotlin class that can be had
rm -rf target/classes target/aar-res/*.unpacked
: > "$out/kotlin-dropped.txt"
for round in 1 2 3 4 5 6 7 8; do
  WHOLE_TREE=1 ALSO_EXCLUDED="$out/kotlin-dropped.txt" mvn -B generate-sources kotlin:compile@compile \
    > "$out/kotlin-$round.log" 2>&1 && break
  failed=$(grep -o '^\[ERROR\] [^ ]*\.kt: (' "$out/kotlin-$round.log" | sed 's/^\[ERROR\] \(.*\): ($/\1/' \
    | sed "s|^$PWD/target/build-src/||" | sort -u)
  [ -n "$failed" ] || { tail -30 "$out/kotlin-$round.log"; break; }
  echo "$failed" >> "$out/kotlin-dropped.txt"
done
cp "$out/kotlin-1.log" "$out/kotlin.log"
# the sources again, whole
WHOLE_TREE=1 mvn -B -q generate-sources dependency:build-classpath -Dmdep.outputFile="$out/classpath.txt" > /dev/null 2>&1

find target/build-src target/generated-sources/r stubs/lib -name '*.java' > "$out/java-files.txt"
javac -d "$out/java-classes" --release 17 -nowarn -Xmaxerrs 100000 -XDshould-stop.ifError=FLOW \
  -cp "target/classes:$(cat "$out/classpath.txt")" @"$out/java-files.txt" > "$out/java.log" 2>&1

{
  grep '^\[ERROR\] [^ ]*\.kt: (' "$out/kotlin.log" | sort -u | sed 's/^\[ERROR\] \([^ ]*\.kt\): .*/\1/'
  sed -n 's/^\([^ :]*\.java\):[0-9]*: error: .*/\1/p' "$out/java.log"
} | sed "s|^$PWD/||; s|^target/build-src/|src/main/java/|" | sort | uniq -c | sort -rn > "$out/errors-per-file.txt"

cat "$out/errors-per-file.txt"
echo "files with errors: $(wc -l < "$out/errors-per-file.txt")"
echo "errors: $(awk '{s += $1} END {print s + 0}' "$out/errors-per-file.txt")"
