package si.garleno.supportclasses;

import static org.junit.Assert.assertEquals;

import android.text.InputFilter;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DecimalDigitsInputFilterTest {

    @Test
    public void amountFieldRefusesAThirdDecimalAndANineteenthDigit() {
        EditText input = new EditText(RuntimeEnvironment.getApplication());
        input.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(18, 2)});

        input.append("12.34");
        input.append("5");
        assertEquals("12.34", input.getText().toString());

        input.setText("123456789012345678");
        input.append("9");
        assertEquals("123456789012345678", input.getText().toString());

        input.setText("7,5");
        assertEquals("7,5", input.getText().toString());
    }
}
