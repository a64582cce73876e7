/* Stand-in for the platform's code generator of a return-code check step: each condition/action set of the step tests the return code the steps before left (trans_rc) and runs its actions. */
package com.ralnoro.codegen;

import com.ralnoro.metadata.remote.Action;
import com.ralnoro.metadata.remote.Condition;
import com.ralnoro.metadata.remote.ConditionActionSet;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.SyncStep;

import java.rmi.RemoteException;
import java.util.List;

public class ReturnCodeCheck
{
    private ReturnCodeCheck()
    {
    }

    /** The check macro of the step's condition/action sets; nothing when no set has a condition. */
    public static void executeUtility(CodegenRequest cgReq, SyncStep step) throws MdException, RemoteException
    {
        List sets = step.getConditionActionSets();
        boolean bOpen = false;
        for (int i = 0; i < sets.size(); i++)
        {
            ConditionActionSet set = (ConditionActionSet) sets.get(i);
            Condition condition = set.getAssociatedCondition();
            if (condition == null)
                continue;
            if (!bOpen)
            {
                cgReq.addSourceCode("%macro etls_rcCheck;\n\n").indent();
                bOpen = true;
            }
            cgReq.addSourceCode("%if (" + test(step, condition.getUniqueIdentifier()) + ") %then\n");
            cgReq.addSourceCode("%do;\n").indent();
            List actions = set.getActions();
            for (int j = 0; j < actions.size(); j++)
                action(cgReq, step, (Action) actions.get(j));
            cgReq.unIndent().addSourceCode("%end;\n");
        }
        if (bOpen)
            cgReq.unIndent().addSourceCode("\n%mend etls_rcCheck;\n%etls_rcCheck;\n\n");
    }

    /** The macro test of a return-code condition on trans_rc. */
    private static String test(SyncStep step, String sCondition) throws MdException, RemoteException
    {
        if ("DIS_CSUCCESSFUL".equalsIgnoreCase(sCondition))
            return "&trans_rc eq 0";
        if ("DIS_CWARNINGS".equalsIgnoreCase(sCondition))
            return "&trans_rc ge 3 and &trans_rc lt 5";
        if ("DIS_CERRORS".equalsIgnoreCase(sCondition))
            return "&trans_rc ge 5";
        if (sCondition != null && sCondition.toUpperCase().startsWith("DIS_CRC") && sCondition.length() > 7)
            return "&trans_rc eq " + sCondition.substring(7);
        throw new MdException("The condition " + sCondition + " of " + step.getName() + " does not test a return code.");
    }

    /** An action's code: abort with its return code, its custom code, or a mail with its message. */
    private static void action(CodegenRequest cgReq, SyncStep step, Action action) throws MdException, RemoteException
    {
        String sAction = action.getUniqueIdentifier();
        if ("DIS_ABORT".equalsIgnoreCase(sAction) || "DIS_ABORTALL".equalsIgnoreCase(sAction))
        {
            String sRC = value(action, "ReturnCode");
            cgReq.addSourceCode("%abort return " + (sRC.length() > 0 ? sRC : "3") + ";\n");
        }
        else if ("DIS_CUSTOM".equalsIgnoreCase(sAction))
            cgReq.addSourceCode(value(action, "Custom") + "\n");
        else if ("DIS_SEND_EMAIL".equalsIgnoreCase(sAction))
        {
            cgReq.addSourceCode("filename etls_ml email \"" + value(action, "Address") + "\" subject='ETL Process Status';\n");
            cgReq.addSourceCode("data _null_;\n").indent().addSourceCode("file etls_ml;\n");
            cgReq.addSourceCode("put \"" + value(action, "Message") + " (return code &trans_rc)\";\n").unIndent();
            cgReq.addSourceCode("run;\n").addSourceCode("filename etls_ml clear;\n");
        }
        else
            throw new MdException("The action " + sAction + " of " + step.getName() + " has no code here.");
    }

    /** The value of the action's property of the name ("" when it has none). */
    private static String value(Action action, String sName) throws RemoteException
    {
        List props = action.getProperties();
        for (int i = 0; i < props.size(); i++)
        {
            Property p = (Property) props.get(i);
            if (sName.equalsIgnoreCase(p.getPropertyName()))
                return p.getDefaultValue() == null ? "" : p.getDefaultValue();
        }
        return "";
    }
}
