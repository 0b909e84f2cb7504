package app.holder;

import app.repo.DatabaseHelper;

import android.content.Context;

public final class SingletonHolder {

    public DatabaseHelper helper;
    public static final SingletonHolder INSTANCE = new SingletonHolder();

    public SingletonHolder() {
        helper = null;
    }

    /**
     * Lazily builds one shared DatabaseHelper under the INSTANCE lock. It prefers the application
     * context so no Activity is held, and falls back to ctx.
     */
    public static DatabaseHelper get(Context ctx) {
        synchronized (INSTANCE){
            if (INSTANCE.helper == null) {
                Context applicationContext = ctx.getApplicationContext();
                if (applicationContext == null) {
                    applicationContext = ctx;
                }

                INSTANCE.helper = DatabaseHelper.getInstance(applicationContext);
            }

            return INSTANCE.helper;
        }
    }
}
