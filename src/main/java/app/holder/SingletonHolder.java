package app.holder;

import db.DbHelper;

import android.content.Context;

public final class SingletonHolder {

    public DbHelper helper;
    public static final SingletonHolder INSTANCE = new SingletonHolder();

    public SingletonHolder() {
        helper = null;
    }

    /**
     * Lazily builds one shared DbHelper under the INSTANCE lock. It prefers the application
     * context so no Activity is held, and falls back to ctx.
     */
    public static DbHelper get(Context ctx) {
        synchronized (INSTANCE){
            if (INSTANCE.helper == null) {
                Context applicationContext = ctx.getApplicationContext();
                if (applicationContext == null) {
                    applicationContext = ctx;
                }

                INSTANCE.helper = new DbHelper(applicationContext);
            }

            return INSTANCE.helper;
        }
    }
}
