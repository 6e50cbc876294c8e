package com.mivara.wanfantian.untils;

import com.mivara.wanfantian.bean.City;

import java.util.Comparator;

public class SortItemComparator implements Comparator
{
    @Override
    public int compare(Object temp, Object other)
    {
        return this.compareItems((City) temp, (City) other);
    }

    public int compareItems(City temp, City other)
    {
        // "@" always sorts first and "#" always sorts last. When both items share one of these
        // letters, they compare as equal.
        if (temp.sortLetter.equals(other.sortLetter))
        {
            return 0;
        }
        else if (temp.sortLetter.equals("@") || other.sortLetter.equals("#"))
        {
            return -1;
        }
        else if (temp.sortLetter.equals("#") || other.sortLetter.equals("@"))
        {
            return 1;
        }

        // A null sortLetter throws a NullPointerException.
        return temp.sortLetter.compareTo(other.sortLetter);
    }
};
