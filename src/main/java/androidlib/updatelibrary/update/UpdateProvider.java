/*
 * Subclasses FileProvider without changes, giving the library its own provider class.
 */
package androidlib.updatelibrary.update;

import android.support.v4.content.FileProvider;

public class UpdateProvider extends FileProvider {
    
}
