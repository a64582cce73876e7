/*
 * Holds one condition of a WHERE, HAVING or ON clause and turns it into SQL text, or into
 * metadata-store objects and back. getText builds the condition's SQL for the enclosing clause to
 * join with the others. writeToStore encodes the operator in a "[1]op[2]" template, hangs each
 * non-empty operand on a marker variable and stores the parentheses and logical operator as
 * properties. readFromStore parses that same layout back, so the two must change together.
 */
package com.ralnoro.wadmin.transforms.sql.model;

import com.ralnoro.metadata.remote.FeatureMap;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.TextStore;
import com.ralnoro.metadata.remote.Variable;

import java.rmi.RemoteException;
import java.util.List;

/**
 * A condition of a WHERE, HAVING or join ON clause: left operand, operator, right operand, the
 * logical operator joining it to the condition before (AND, OR or none) and the parentheses opened
 * before and closed after it.
 */
public class Expression
{
    private final String m_sLogicalOp;
    private Object m_left;
    private final String m_sOperator;
    private Object m_right;
    private final int m_iOpen;
    private final int m_iClose;

    public Expression(String sLogicalOp, Object left, String sOperator, Object right, int iOpen, int iClose,
                      AbstractExpression parent)
    {
        // Null logical operator and operator become empty strings, so getText and writeToStore can
        // test their length without null checks.
        m_sLogicalOp = sLogicalOp == null ? "" : sLogicalOp;
        m_left = left;
        m_sOperator = sOperator == null ? "" : sOperator;
        m_right = right;
        m_iOpen = iOpen;
        m_iClose = iClose;
    }

    public void setLeftOperand(Object left)
    {
        m_left = left;
    }

    public void setRightOperand(Object right)
    {
        m_right = right;
    }

    /** The condition's SQL: "[AND|OR ]((left op right))" with its parentheses. */
    public String getText()
    {
        // With logical operator AND, one open, left a, operator =, right b and one close, the text
        // is "AND (a = b)".
        StringBuffer buf = new StringBuffer();
        if (m_sLogicalOp.length() > 0)
            buf.append(m_sLogicalOp).append(' ');
        for (int i = 0; i < m_iOpen; i++)
            buf.append('(');
        String sLeft = m_left == null ? "" : m_left.toString();
        String sRight = m_right == null ? "" : m_right.toString();
        buf.append(sLeft);
        // The space before the operator is left out when the left side is empty, so operator NOT
        // with right x gives "NOT x".
        if (m_sOperator.length() > 0)
            buf.append(sLeft.length() > 0 ? " " : "").append(m_sOperator);
        if (sRight.length() > 0)
            buf.append(' ').append(sRight);
        for (int i = 0; i < m_iClose; i++)
            buf.append(')');
        return buf.toString();
    }

    public String toString()
    {
        return getText();
    }

    /**
     * Writes the condition as the SQL join step reads it: a FeatureMap whose source code is
     * "[1]operator[2]", whose SubstitutionVariables [1] and [2] are its operands (FeatureMaps whose
     * source code is their text), with its parentheses and logical operator as its properties.
     */
    FeatureMap writeToStore(SQLModel model) throws MdException, RemoteException
    {
        FeatureMap map = (FeatureMap) model.createObject("SQLExpression", "FeatureMap");
        // The operator sits between the markers, so "=" is stored as "[1]=[2]"; readFromStore cuts
        // the operator back out by finding those markers.
        map.setSourceCode(createText(model, "[1]" + m_sOperator + "[2]"));
        Object[] operands = { m_left, m_right };
        for (int i = 0; i < operands.length; i++)
        {
            // Null or empty operands get no variable, so readFromStore leaves that side null.
            if (operands[i] == null || operands[i].toString().length() == 0)
                continue;
            FeatureMap operand = (FeatureMap) model.createObject("TextOperand", "FeatureMap");
            operand.setSourceCode(createText(model, operands[i].toString()));
            Variable variable = (Variable) model.createObject(i == 0 ? "LeftOperand" : "RightOperand", "Variable");
            // The marker is [1] for the left operand and [2] for the right; readFromStore picks
            // the side by this marker and treats any marker other than [1] as the right.
            variable.setMarker("[" + (i + 1) + "]");
            variable.setAssociatedObject(operand);
            map.getSubstitutionVariables().add(variable);
        }
        // Parenthesis counts are stored as decimal strings, which readFromStore turns back into
        // numbers with Integer.parseInt.
        map.getProperties().add(model.createProperty("OpenParenthesis", String.valueOf(m_iOpen)));
        map.getProperties().add(model.createProperty("CloseParenthesis", String.valueOf(m_iClose)));
        map.getProperties().add(model.createProperty("LogicalOperator", m_sLogicalOp));
        return map;
    }

    private static TextStore createText(SQLModel model, String sText) throws MdException, RemoteException
    {
        TextStore text = (TextStore) model.createObject("Expression", "TextStore");
        text.setStoredText(sText);
        return text;
    }

    /** The condition written by writeToStore. */
    static Expression readFromStore(FeatureMap map, AbstractExpression parent) throws RemoteException
    {
        // The operator is the text from the end of "[1]" to the start of "[2]": for "[1]<>[2]",
        // indexOf gives 0 and 5, so substring(3, 5) is "<>".
        String sCode = ((TextStore) map.getSourceCode()).getStoredText();
        List props = map.getProperties();
        Expression exp = new Expression(SQLModel.getValue(props, "LogicalOperator"), null,
            sCode.substring(sCode.indexOf("[1]") + 3, sCode.indexOf("[2]")), null,
            Integer.parseInt(SQLModel.getValue(props, "OpenParenthesis")),
            Integer.parseInt(SQLModel.getValue(props, "CloseParenthesis")), parent);
        List variables = map.getSubstitutionVariables();
        for (int i = 0; i < variables.size(); i++)
        {
            Variable variable = (Variable) variables.get(i);
            // Each operand comes back as a TextOperand holding only its stored text.
            TextOperand operand = new TextOperand(exp,
                ((TextStore) ((FeatureMap) variable.getAssociatedObject()).getSourceCode()).getStoredText());
            if ("[1]".equals(variable.getMarker()))
                exp.setLeftOperand(operand);
            else
                exp.setRightOperand(operand);
        }
        return exp;
    }
}
