package com.ralnoro.etl.models.job.impl;

import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.job.IMappingRule;

/**
 * The rules of automatic mapping: a target column is mapped from the source column of the same
 * name (case ignored); one to one when both have the same type, through PUT when a number goes
 * into a character column, and through INPUT when characters go into a numeric column.
 */
public class DefaultMappingRules
{
    private DefaultMappingRules()
    {
    }

    /** New rules, in the order they are tried. */
    public static IMappingRule[] getRules()
    {
        return new IMappingRule[] { new SameNameRule(), new NumberToCharacterRule(), new CharacterToNumberRule() };
    }

    private static boolean sameName(IColumn source, IColumn target)
    {
        return source.getName() != null && source.getName().equalsIgnoreCase(target.getName());
    }

    /** Same name and type: mapped one to one. */
    private static class SameNameRule implements IMappingRule
    {
        public boolean canMap(IColumn source, IColumn target)
        {
            return sameName(source, target) && source.getType() == target.getType();
        }

        public String getExpressionText()
        {
            return null;
        }
    }

    /** Same name, a number into characters: put(source, best<length>.). */
    private static class NumberToCharacterRule implements IMappingRule
    {
        private IColumn m_source;
        private IColumn m_target;

        public boolean canMap(IColumn source, IColumn target)
        {
            if (sameName(source, target) && source.getType() == IColumn.TYPE_NUMERIC
                && target.getType() == IColumn.TYPE_CHARACTER)
            {
                m_source = source;
                m_target = target;
                return true;
            }
            return false;
        }

        public String getExpressionText()
        {
            int iWidth = Math.max(1, Math.min(32, m_target.getLength()));
            return "put(" + m_source.getName() + ", best" + iWidth + ".)";
        }
    }

    /** Same name, characters into a number: input(source, best32.). */
    private static class CharacterToNumberRule implements IMappingRule
    {
        private IColumn m_source;

        public boolean canMap(IColumn source, IColumn target)
        {
            if (sameName(source, target) && source.getType() == IColumn.TYPE_CHARACTER
                && target.getType() == IColumn.TYPE_NUMERIC)
            {
                m_source = source;
                return true;
            }
            return false;
        }

        public String getExpressionText()
        {
            return "input(" + m_source.getName() + ", best32.)";
        }
    }
}
