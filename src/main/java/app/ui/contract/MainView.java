package app.ui.contract;

import app.core.data.io.loading.request.EpgConfig;

/**
 * What the activation flow shows: the activation page's states, messages and dialogs, and the
 * configuration it ends with.
 */
public interface MainView {
    void showNoInternet();

    /** Shows the activation code on the page. */
    void showTitle(String title);

    void showStatus(String message);

    void retry();

    /** Shows the activation form. */
    void hideProgress();

    /**
     * changed is true when the answer differs from the last one stored, or when a previous load
     * never finished.
     */
    void showResult(EpgConfig result, boolean changed);

    /** Shows an error; null shows the update prompt. */
    void showErrorMessage(String message);

    /** Shows a message on the error screen, with Retry. */
    void showMessage(String message);

    void showDialog(String title, String message);
}
