package eu.dorrorix.notebox;

/**
 * A fixed-size list of flags, such as which notes of a list are selected.
 */
public class BooleanList
{
    private final boolean[] mValues;

    public BooleanList(int size, boolean initial)
    {
        mValues = new boolean[size];
        java.util.Arrays.fill(mValues, initial);
    }

    public boolean get(int index)
    {
        return mValues[index];
    }

    public void set(int index, boolean value)
    {
        mValues[index] = value;
    }

    /**
     * Returns how many flags equal the given value.
     */
    public int count(boolean value)
    {
        int count = 0;
        for (boolean flag : mValues)
        {
            if (flag == value)
            {
                count++;
            }
        }
        return count;
    }
}
