// Stand-in for taobe.tec.jcc.JChineseConvertor (a Simplified/Traditional Chinese converter that
// Maven Central does not serve). It hands the conversion on to ICU4J's transliterators.
package taobe.tec.jcc;

import com.ibm.icu.text.Transliterator;

public class JChineseConvertor
{
	private static JChineseConvertor mInstance;

	private final Transliterator mS2T;
	private final Transliterator mT2S;

	private JChineseConvertor()
	{
		mS2T = Transliterator.getInstance("Simplified-Traditional");
		mT2S = Transliterator.getInstance("Traditional-Simplified");
	}

	public static synchronized JChineseConvertor getInstance()
	{
		if (mInstance == null)
			mInstance = new JChineseConvertor();
		return mInstance;
	}

	/** Simplified to Traditional. */
	public String s2t(String aText)
	{
		return aText == null ? null : mS2T.transliterate(aText);
	}

	/** Traditional to Simplified. */
	public String t2s(String aText)
	{
		return aText == null ? null : mT2S.transliterate(aText);
	}
}
