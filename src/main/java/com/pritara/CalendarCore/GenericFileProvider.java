package com.pritara.CalendarCore;

import androidx.core.content.FileProvider;

/**
 * Stub to support File Uris
 */

public class GenericFileProvider extends FileProvider {
}
