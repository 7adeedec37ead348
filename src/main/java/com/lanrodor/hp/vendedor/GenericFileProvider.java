/*
 * Empty subclass of FileProvider that inherits all of its behaviour unchanged.
 */
package com.lanrodor.hp.vendedor;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
