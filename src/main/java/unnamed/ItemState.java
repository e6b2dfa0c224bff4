/*
 * Holds the display state of one list or menu item, read and written directly through its public
 * fields.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.animation.Animation;

public final class ItemState{

	public int position=0,iconId,groupId,level,rowSpan,selectedIndex,textColor,count,offset;
	public boolean enabled=false,visible=true,checkable=false,checked=false,pressed;
	private boolean locked=false;
	
	public float rating=0;

	public String[] choices;

	public CharSequence title,summary,subtitle,hint;

	public Animation animation=null;

	public Drawable icon=null;

	public int paddingLeft=0, paddingTop=0, paddingRight=0;
	
	public final void selectIndex(int index){

		// A null choices array or an out-of-range index falls back to 0.
		selectedIndex = choices == null || index >= choices.length || index < 0 ? 0 : index;
	}
}
