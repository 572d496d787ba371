// Stand-in for ActiveAndroid 3.x (not served): only what the offer wall calls, over real SQLite.
package tw.drateria.adwall.activeandroid;

import android.content.Context;

public final class Configuration {
    final Context context;
    /**
     * This stub's default name is fixed, while ActiveAndroid's builder first reads AA_DB_NAME from
     * manifest meta-data.
     */
    String databaseName = "Application.db";
    int databaseVersion = 1;
    Migration migration;

    private Configuration(Context context) {
        this.context = context;
    }

    public static class Builder {
        private final Configuration config;

        public Builder(Context context) {
            config = new Configuration(context.getApplicationContext());
        }

        public Builder setDatabaseName(String name) {
            config.databaseName = name;
            return this;
        }

        public Builder setDatabaseVersion(int version) {
            config.databaseVersion = version;
            return this;
        }

        public Builder setMigration(Migration migration) {
            config.migration = migration;
            return this;
        }

        public Configuration create() {
            return config;
        }
    }
}
