/*
 * An Android InputFilter that measures the text as it would read after the edit, in GBK bytes. It
 * shortens the inserted part one character at a time from its end until the whole text fits
 * maxLength.
 */
package calnora.kotisuper.macro;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import java.io.UnsupportedEncodingException;

/**
 * Limits a name to a number of bytes in GBK (2 per Chinese character, 1 per ASCII character).
 * Inserted text is cut from its end until the whole name fits.
 */
public class NameLengthFilter implements InputFilter {

	private int maxLength;

	public NameLengthFilter(int max) {
		this.maxLength = max;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
			int dstart, int dend) {
		// keep is the exclusive end of the kept part of source; it starts with the whole insert.
		int keep = end;
		try {
			// Each pass rebuilds the full result with the shorter insert. For example, with limit
			// 4 and dest "ab" (2 bytes), typing two Chinese characters gives 6 bytes, and one step
			// back gives 4, which fits. If nothing fits, the loop stops at keep == start and the
			// insert becomes empty.
			while (keep > start) {
				SpannableStringBuilder builder = new SpannableStringBuilder(dest);
				builder.replace(dstart, dend, source.subSequence(start, keep));
				if (builder.toString().getBytes("GBK").length <= maxLength) {
					break;
				}
				keep--;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
		if (keep == end) {
			// accept the input as it is
			return null;
		}
		// Per InputFilter, a returned sequence replaces the insert, while null keeps it unchanged.
		return source.subSequence(start, keep);
	}
}
