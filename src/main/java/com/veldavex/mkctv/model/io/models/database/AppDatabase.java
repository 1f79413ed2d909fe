/*
 * Hands out two lazily built Room database objects, both opened by buildDatabase on the same
 * "tv_database" file with identical settings. It exposes the channel and program DAOs that the
 * generated subclass implements.
 */
package com.veldavex.mkctv.model.io.models.database;

import android.content.Context;

import app.channel.dao.ChannelDao;
import app.channel.dao.EpgQueryDao;
import app.channel.dao2.ChannelDaoImpl;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class AppDatabase extends RoomDatabase {
    public static volatile AppDatabase instance;
    public static volatile AppDatabase instanceAlt;

    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                // The null check is repeated under the class lock so that two threads racing past
                // the first check build only one instance. Both getters share this lock.
                if (instance == null) instance = buildDatabase(context);
            }
        }
        return instance;
    }

    public static AppDatabase getInstanceAlt(Context context) {
        if (instanceAlt == null) {
            synchronized (AppDatabase.class) {
                if (instanceAlt == null) instanceAlt = buildDatabase(context);
            }
        }
        return instanceAlt;
    }

    public static AppDatabase buildDatabase(Context context) {
        RoomDatabase.Builder<AppDatabase> builder = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "tv_database");
        // When no migration path reaches the current schema version, Room drops and recreates
        // every table, and stored channels and programs are lost.
        builder.fallbackToDestructiveMigration();
        // Instances opened on the same file (getInstance and getInstanceAlt) see each other's
        // writes.
        builder.enableMultiInstanceInvalidation();
        return builder.build();
    }

    public abstract ChannelDao getChannelDao();

    public abstract EpgQueryDao getProgramDao();

    /**
     * Unlike getChannelDao, this builds a fresh ChannelDaoImpl on every call instead of reusing a
     * cached one.
     */
    public ChannelDaoImpl getChannelDaoImpl() {
        return new ChannelDaoImpl(this);
    }
}
