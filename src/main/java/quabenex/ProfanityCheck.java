/*
 * isNasty reports whether a text contains any entry of a fixed uppercase list of offensive words
 * and phrases. Before matching, the text is uppercased, padded with spaces, and has every listed
 * punctuation character turned into a space. Each entry is then searched with spaces on both
 * sides, on its right only, and on its left only. The first hit returns true.
 */
package quabenex;

public class ProfanityCheck {

	private static String [] nastyWordList = { "COCK",
	                                           "COCKS",
	                                           "FITTA",
	                                           "KUK",
	                                           "BÖG",
	                                           "BÖGAR",
	                                           "BÖGAT",
	                                           "HORA",
                                             "RÖV",
	                                           "LUDER",
                                             "KNULL",
                                             "KNULLA",
                                             "SUGKUK",
	                                           "HITLER",
                                             "NEGER",
                                             "JÄVLA",
											                       "JÄVLAR",
                                             "BAJS",
                                             "IN ASS",
                                             "YOUR ASS",
	                                           "NIGGA",
                                             "NIGGER",
                                             "HOE",
                                             "SUCKS DICK",
                                             "SUCK DICK",
                                             "SUCK MY DICK",
                                             "SUCKS MY DICK",
                                             "WHORE",
                                             "FUCK",
                                             "FUCKS",
                                             "FUCKER",
                                             "FUCKERS",
                                             "FUCKING",
                                             "FUCKINGS",
                                             "BITCH",
                                             "PUSSY",
                                             "CUNT",
                                             "PENIS",
                                             "PENISES"
	};

	/**
	 * Replacing these with spaces lets punctuation separate words, so "in-ass" becomes "IN ASS"
	 * and matches the two-word entry.
	 */
	private static char [] skipChars = {'!','?','.','-',',','_','@','£',
	                                    '¤','%','&','/','(',')','=','?',
	                                    '+','$','"'};

  public static boolean isNasty(String txt){
	  int i = 0;

	  // The padding spaces let an entry at the very start or end of the text still match the
	  // space-bounded forms.
	  txt =  (" "+txt+" ").toUpperCase();
	  for(i = 0; i < skipChars.length ; i++){
		  txt = txt.replace(skipChars[i],' ');
	  }

	  for(i = 0 ; i < nastyWordList.length ; i++){
			  String str = nastyWordList[i];
			  if(txt.indexOf(" "+str+" ")!=-1){
          return true;
        }
			  // Because these two checks need a space on one side only, an entry ABC also matches
			  // inside words like XABC (suffix) or ABCX (prefix).
			  if(txt.indexOf((str+" "))!=-1){
          return true;
        }

			  if(txt.indexOf(" "+str)!=-1){
          return true;
        }
        if(txt.length() == str.length()){
          if(txt.equals(str))
						 return true;
			  }


	  }
		return false;
  }

}
