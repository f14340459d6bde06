/*
 * Wraps text in bold HTML tags and turns HTML into styled Spanned text through Html.fromHtml.
 */
package ch.torvitro.telepage.util;

import android.text.Html;
import android.text.Spanned;

public class HtmlUtil 
{
	@SuppressWarnings("deprecation")
	public static String getBold(String message)
	{
		return "<b>"+message+"</b>";
	}
	
	@SuppressWarnings("deprecation")
	public static Spanned fromHTML(String html)
	{
		return Html.fromHtml(html);
	}
}
