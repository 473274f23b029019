/*
 * Subclass of androidx FileProvider that adds no behaviour of its own.
 */
package ec.ideas.lacteossanisidro;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
