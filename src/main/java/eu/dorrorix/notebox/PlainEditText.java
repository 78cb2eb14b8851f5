/*
 * Text field whose context-menu paste is turned into the platform's paste-as-plain-text action;
 * every other menu id goes to AppCompatEditText unchanged.
 */
package eu.dorrorix.notebox;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

//Used to paste text without styling
public class PlainEditText extends AppCompatEditText
{
    public PlainEditText(Context context)
    {
        super(context);
    }

    public PlainEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PlainEditText(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTextContextMenuItem(int id)
    {
        if (id == android.R.id.paste)
        {
            id = android.R.id.pasteAsPlainText;
        }

        return super.onTextContextMenuItem(id);
    }
}
