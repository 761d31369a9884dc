/*
 * Accepts file names made of the prefix, then an optional part that Integer.parseInt accepts, then
 * ".dat".
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

class DatFileFilter
	    implements FilenameFilter {
	  private String prefix;

	  public DatFileFilter(String prefix) {
	    this.prefix = prefix;
	  }

	  @Override
	  public boolean accept(File dir, String name) {
	    boolean ok = false;
	    if (name.startsWith(this.prefix) ) {
	      int start = this.prefix.length();
	      if (name.substring(start).endsWith(".dat") ) {
	    	  try{
				int len = name.substring(start).length();
				int datlen = ".dat".length();
				int numlen = len - datlen;
				// With prefix "save": "save12.dat" gives numstr "12" and is accepted, "save.dat"
				// gives an empty numstr and is accepted, and "savex.dat" throws and stays
				// rejected.
				String numstr = name.substring(start, start + numlen);
				if(numstr.length() == 0){
					ok = true;
				}else{
					Integer.parseInt(numstr);
					ok = true;
				}
	    	  }catch( NumberFormatException e ){}
	    	  
	      }
	    }
	    return ok;
	  }
}
