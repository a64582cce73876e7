/*
 * Checks that the return code checker writes its etls_rcCheck macro only once a condition action
 * set exists. The set is built by hand: a set-error set holding an errors condition and a
 * send-email action with an Address property, added to the step's set list. The code must test
 * &trans_rc, call etls_sendEmail with the property's value, and define and invoke the macro. A
 * reload must keep one set with its condition and one action.
 */
package com.ralnoro.etl.models.job.transforms;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.etl.models.ModelTestSupport;
import com.ralnoro.etl.models.other.IConditionAction;
import com.ralnoro.etl.models.other.IConditionActionSet;
import com.ralnoro.etl.models.other.IProperty;

class ReturnCodeCheckerTransformModelTest
{
    @TempDir
    File dir;

    @Test
    void checksTheReturnCodeOfTheStepsBefore() throws Exception
    {
        ModelTestSupport s = new ModelTestSupport( dir);
        ReturnCodeCheckerTransformModel rc = (ReturnCodeCheckerTransformModel) s.transform( ReturnCodeCheckerTransformModel.getTransformTypeID());
        rc.addDefaultSettings();

        // no condition set: nothing is checked
        assertFalse( s.code().contains( "%macro etls_rcCheck;"));

        // on errors: mail the operators
        IConditionActionSet onError = s.factory.createNewConditionActionSetInstance(rc.getID(), "DIS_SETERROR", null);
        // The condition is tied to the set by passing the set to the factory, which is what the
        // reloaded set's getCondition later returns.
        s.factory.createConditionInstance( "DIS_CERRORS", s.model.createIDForNewObject( rc.getID()), onError);
        // The action is passed the set as well but is also added to the set's action list
        // explicitly, further down.
        IConditionAction mail = s.factory.createConditionActionInstance( "DIS_SEND_EMAIL", s.model.createIDForNewObject( rc.getID()), onError);
        IProperty address = s.factory.createNewActionProperty( rc.getID());
        address.setPropertyName( "Address");
        address.setDefaultValue( "ops@example.com");
        // The property's default value is what appears as the address argument of the mail macro
        // call.
        mail.getActionPropertiesList().add( address);
        onError.getActionList().add( mail);
        rc.getConditionActionSetsList().add( onError);
        String code = s.code();
        assertTrue( code.contains( "%macro etls_rcCheck; \n\n   %if (&trans_rc ge 5) %then\n   %do; \n"), code);
        assertTrue( code.contains( "%etls_sendEmail \n         (address = %str(ops@example.com)); \n   %end; \n"), code);
        assertTrue( code.contains( "%mend etls_rcCheck; \n%etls_rcCheck; \n"), code);

        ReturnCodeCheckerTransformModel back = (ReturnCodeCheckerTransformModel) s.saveAndLoad()[ 0];
        assertEquals( 1, back.getConditionActionSetsList().size());
        IConditionActionSet set = (IConditionActionSet) back.getConditionActionSetsList().get( 0);
        // The reloaded condition is identified by the same unique identifier that was passed to
        // createConditionInstance.
        assertEquals( "DIS_CERRORS", set.getCondition().getUniqueIdentifier());
        assertEquals( 1, set.getActionList().size());
    }
}
