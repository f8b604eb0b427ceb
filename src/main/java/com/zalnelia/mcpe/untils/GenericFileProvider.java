/*
 * A FileProvider subclass with no added code; all of its behaviour comes from FileProvider.
 */
package com.zalnelia.mcpe.untils;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider{
}
