package cz.dratemex.ihcta.common;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Class which should help format some output text to minimize its length.
 *
 */
public class TextFormatter
{
	/* Possible Formatters */	
	private static final String LESS_TEN = "#0.00";
	private static final String LESS_HUNDRED = "#00.0";
	private static final String LESS_THOUSAND = "#000";
	private static final String THOUSAND = "#0000";
	
	
	/**
	 * This one formatter is shared and gets its pattern again on every call, so concurrent calls
	 * from several threads could mix patterns.
	 */
	private static DecimalFormat numberFormat;
	static 
	{
		numberFormat = new DecimalFormat();
		DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		// Forces a dot separator whatever the device locale is, so values look the same
		// everywhere.
		dfs.setDecimalSeparator('.');
		numberFormat.setDecimalFormatSymbols(dfs);
	}
	
	/**
	 * 
	 * @param number Double number to format to their max length.
	 * @return Value in String so it can be inserted into TextView without breaking digits. 
	 */
	public static String formatValue(double number)
	{
		if(number < 10)
		{
			numberFormat.applyPattern(LESS_TEN);
		}
		else if (number < 100)
		{
			numberFormat.applyPattern(LESS_HUNDRED);
		}		
		else if (number < 1000)
		{
			numberFormat.applyPattern(LESS_THOUSAND);
		}
		else
		{
			// Values of 10000 and above are not cut, so they exceed four characters.
			numberFormat.applyPattern(THOUSAND);
		}
		
		return numberFormat.format(number);
	}
	
	/**
	 * Will format half tile values to avoid screen collision.
	 * @param number Number to format.
	 * @param precision Required precision of the value.
	 */
	public static String formatValueVariable(double number, int precision)
	{
		if (precision <= 0) numberFormat.applyPattern("#0");
		else if (precision == 1) numberFormat.applyPattern("#0.0");
		else if (precision == 2) numberFormat.applyPattern("#0.00");
		else if (precision == 3) numberFormat.applyPattern("#0.000");
		else if (precision == 4) numberFormat.applyPattern("#0.0000");
		else if (precision >= 5) numberFormat.applyPattern("#0.00000");

		return numberFormat.format(number);
	}

	public static String formatSimpleValue(double number)
	{
		numberFormat.applyPattern("#0");
		return numberFormat.format(number);
	}

	/**
	 * This will get the right way string to show the values of the meteo tiles.
	 */
	public static String formatValueExtended(boolean extended, double result)
	{
		String out = "";
		if(extended)
		{
			// Zero also gets a plus sign, giving "+0.0".
			if(result >= 0)
				out = out.concat("+"); // Add sign.
		}

		numberFormat.applyPattern("#0.0");
		out = out.concat(numberFormat.format(result));

		if(extended) // means meteo tile.
			out = out.concat("\u2103"); // Add symbol of degrees.

		if(result == Integer.MAX_VALUE)
			out = "--";

		return out;
	}
}
