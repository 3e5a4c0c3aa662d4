/*
 * Receives a preview frame's SourceData on success, or the failure's exception.
 */
package app.preview;

import com.journeyapps.barcodescanner.SourceData;

public interface PreviewCallback {
    void onSuccess(SourceData result);
    void onError(Exception exception);
}
