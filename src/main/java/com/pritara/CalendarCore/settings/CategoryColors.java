package com.pritara.CalendarCore.settings;

/**
 * Category colours. Categories store an index into arrays; index 0 is the default category.
 */
public class CategoryColors {

	public static final int[] arrays = {
			0xFF808080, 0xFFE53935, 0xFFFB8C00, 0xFFFDD835, 0xFF7CB342, 0xFF43A047,
			0xFF00897B, 0xFF00ACC1, 0xFF1E88E5, 0xFF3949AB, 0xFF8E24AA, 0xFFD81B60,
			0xFF6D4C41, 0xFF546E7A, 0xFFF06292, 0xFFBA68C8, 0xFF4DD0E1, 0xFFAED581,
			0xFFFFB74D, 0xFF90A4AE, 0xFF212121 };
}
