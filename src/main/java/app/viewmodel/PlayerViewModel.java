/*
 * Gives the player program lookups from the app database. queryItems forwards a channel id and a
 * time in milliseconds to EpgQueryDao.findEntry and returns what it finds.
 */
package app.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.veldavex.mkctv.model.io.models.database.AppDatabase;

import app.channel.dao.EpgQueryDao;
import app.program.entity.Program;

public class PlayerViewModel extends AndroidViewModel {
    public final EpgQueryDao programDao;

    public PlayerViewModel(Application application) {
        super(application);

        AppDatabase database = AppDatabase.getInstance(application);
        programDao = database.getProgramDao();
    }

    public Program queryItems(String id, long millis) {
        return programDao.findEntry(id, millis);
    }
}
