#!/usr/bin/env bash
# Rewrites build/excluded-files.txt: the files with errors in the whole-tree compile, then, round by
# round, the files that fail in the build without them, until the rest compiles.
set -uo pipefail
cd "$(dirname "$0")/.."
bash build/compile-all.sh > /dev/null
list=build/excluded-files.txt
head=$(grep '^#' "$list")
bad=$(awk '{print $2}' target/compile-all/errors-per-file.txt | sed 's|^src/main/java/||')
for round in 1 2 3 4 5 6 7 8 9 10; do
  { echo "$head"; echo "$bad" | grep -v '^$' | sort -u; } > "$list"
  mvn -B compile > target/update-excluded.log 2>&1 && break
  more=$(grep -oE "$PWD/target/build-src/[^ :]*\.(kt|java)" target/update-excluded.log \
    | sed "s|^$PWD/target/build-src/||" | sort -u)
  [ -n "$more" ] || { tail -30 target/update-excluded.log; exit 1; }
  bad=$(printf '%s\n%s\n' "$bad" "$more")
done
echo "left out: $(grep -vc '^#' "$list") files"
