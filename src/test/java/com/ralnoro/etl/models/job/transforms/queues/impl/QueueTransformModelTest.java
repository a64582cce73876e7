/*
 * Tests the writer and reader steps for two queue kinds. A helper stores a queue in the repository
 * and loads it back through the repository adapter. Each test then wires a writer from a table to
 * that queue and a reader from the queue to a table, and checks the generated calls for text
 * messages and for table messages. Finally it saves and reloads the job, checking message type,
 * text, queue manager and queue name on the restored steps.
 */
package com.ralnoro.etl.models.job.transforms.queues.impl;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.etl.models.ModelTestSupport;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IMessageQueue;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.metadata.remote.DeployedComponent;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Root;

class QueueTransformModelTest
{
    @TempDir
    File dir;

    /** A queue as the repository holds it (a deployed component names its kind and manager), loaded as the designer loads it. */
    private static IMessageQueue queue( ModelTestSupport s, String sName, String sKind, String sManager) throws Exception
    {
        // The queue and its deployed component go into a fresh object store, which is written out
        // as a whole before the adapter reads it back.
        MdObjectStore store = s.mdFactory.createObjectStore();
        // The queue is a Root of type Transformation whose public type is then set to
        // MessageQueue; that public type is what lets the loaded object be cast to IMessageQueue.
        Root q = (Root) s.mdFactory.createComplexMetadataObject( store, sName, "Transformation", "A5000001");
        q.setPublicType( "MessageQueue");
        DeployedComponent dc = (DeployedComponent) s.mdFactory.createComplexMetadataObject( store, sManager, "DeployedComponent", "A5000001");
        // The component's class identifier carries the queue kind, and its name, given as
        // sManager, becomes the manager name the steps emit.
        dc.setClassIdentifier( sKind);
        q.getDeployedComponents().add( dc);
        store.updatedMetadataAll();
        OMRAdapter omr = new OMRAdapter( s.model, s.mdFactory, "queue");
        // A placeholder Root with an empty name carries only the stored queue's FQID, and
        // acquireObject resolves it against the repository into the designer's model object.
        return (IMessageQueue) omr.acquireObject( (Root) s.mdFactory.createComplexMetadataObject( omr.getOMRStore(), "", "Transformation", q.getFQID()));
    }

    @Test
    void websphereWriterAndReaderPutAndGetMessages() throws Exception
    {
        ModelTestSupport s = new ModelTestSupport( dir);
        ILibrary lib = s.library( "mart", "BASE");
        IPhysicalTable orders = s.table( lib, "ORDERS", "ITEM:20", "AMOUNT");
        IMessageQueue q = queue( s, "ORDERS.IN", "MessageQueue.Websphere", "QM1");
        // s.transform adds a step of the given type id to the job; the cast to the common base
        // gives access to the message type and text setters.
        CommonQueueTransformModel writer = (CommonQueueTransformModel) s.transform( IBMWSQWriterTransformModel.getTransformTypeID());
        writer.addDataSource( orders);
        writer.addDataTarget( q);
        writer.setTextMessage( "hello");
        String code = s.code();
        // The text message is quoted with %nrstr in a macro variable, so special characters in it
        // are not resolved when the generated code runs.
        assertTrue( code.contains( "%let etls_msg=%nrstr(hello);"), code);
        assertTrue( code.contains( "etls_qmgrname=\"QM1\";"), code);
        assertTrue( code.contains( "etls_OBJECTNAME=\"ORDERS.IN\";"), code);
        assertTrue( code.contains( "call mqput("), code);
        // A writer starts with a text message, so its source table is not read at all until the
        // type changes.
        assertFalse( code.contains( "set mart.ORDERS"), code);

        writer.setMessageType( CommonQueueTransformModel.TABLE_MESSAGE);
        code = s.code();
        assertTrue( code.contains( "set mart.ORDERS  end=etls_last;"), code);
        // In table mode each source column gets a map entry: the 20-character ITEM becomes
        // "CHAR,,20" and the numeric AMOUNT becomes "DOUBLE", in column order.
        assertTrue( code.contains( "call mqmap(etls_hmap, etls_qrc, \"CHAR,,20\", \"DOUBLE\");"), code);
        assertTrue( code.contains( "call mqsetparms(etls_hdata, etls_hmap, etls_qrc, ITEM, AMOUNT);"), code);

        // a reader with no target yet: the job says so instead of its step
        CommonQueueTransformModel reader = (CommonQueueTransformModel) s.transform( IBMWSQReaderTransformModel.getTransformTypeID());
        // Only the queue is attached here; the target table comes four lines later, after the
        // check that a reader without one emits a note instead of its step.
        reader.addDataSource( q);
        code = s.code();
        assertTrue( code.contains( "/* The transformation has no target.  */"), code);
        assertFalse( code.contains( "call mqget("), code);
        reader.addDataTarget( s.table( lib, "ORDERS_GOT", "ITEM:20", "AMOUNT"));
        reader.setMessageType( CommonQueueTransformModel.TABLE_MESSAGE);
        code = s.code();
        // The writer was added first, so its put comes before the reader's target data step in the
        // job's code.
        assertTrue( code.indexOf( "call mqput(") < code.indexOf( "data mart.ORDERS_GOT ;"), code);
        assertTrue( code.contains( "call mqget("), code);
        assertTrue( code.contains( "ITEM=etls_col1;"), code);

        // Restored steps keep the order in which they were added: index 0 is the writer and index
        // 1 is the reader.
        Object[] back = s.saveAndLoad();
        CommonQueueTransformModel writerBack = (CommonQueueTransformModel) back[ 0];
        assertEquals( CommonQueueTransformModel.TABLE_MESSAGE, writerBack.getMessageType());
        assertEquals( "hello", writerBack.getTextMessage());
        assertEquals( "QM1", writerBack.getMessageQueue().getMQManagerName());
        assertEquals( "ORDERS.IN", ((CommonQueueTransformModel) back[ 1]).getMessageQueue().getMessageQueueName());
        // The queue is the writer's target, so after reload the orders table is still its only
        // source.
        assertEquals( 1, writerBack.getDataSources().length);
    }

    @Test
    void msmqWriterAndReaderSendAndReceiveMessages() throws Exception
    {
        ModelTestSupport s = new ModelTestSupport( dir);
        ILibrary lib = s.library( "mart", "BASE");
        IPhysicalTable orders = s.table( lib, "ORDERS", "ITEM:20", "AMOUNT");
        // For this queue kind the deployed component's name is a host rather than a queue manager;
        // the emitted code names only the queue.
        IMessageQueue q = queue( s, "orders", "MessageQueue.MSMQ", "HOST1");
        CommonQueueTransformModel writer = (CommonQueueTransformModel) s.transform( MSMQWriterTransformModel.getTransformTypeID());
        writer.addDataSource( orders);
        writer.addDataTarget( q);
        writer.setTextMessage( "hello");
        String code = s.code();
        assertTrue( code.contains( "etls_queue = 'orders';"), code);
        assertTrue( code.contains( "call sendmessage( etls_qid, etls_rc,"), code);
        // The text is sent from the macro variable holding the message, not written inline into
        // the call.
        assertTrue( code.contains( "\"&etls_msg\");"), code);
        assertFalse( code.contains( "set mart.ORDERS"), code);

        writer.setMessageType( CommonQueueTransformModel.TABLE_MESSAGE);
        code = s.code();
        assertTrue( code.contains( "set mart.ORDERS  end=etls_last;"), code);
        // The column map here is one quoted string with the entries joined by "; " rather than
        // separate arguments.
        assertTrue( code.contains( "'CHAR,,20; DOUBLE' );"), code);
        assertTrue( code.contains( "ITEM, AMOUNT"), code);

        CommonQueueTransformModel reader = (CommonQueueTransformModel) s.transform( MSMQReaderTransformModel.getTransformTypeID());
        reader.addDataSource( q);
        reader.addDataTarget( s.table( lib, "ORDERS_GOT", "ITEM:20", "AMOUNT"));
        reader.setMessageType( CommonQueueTransformModel.TABLE_MESSAGE);
        code = s.code();
        assertTrue( code.contains( "data mart.ORDERS_GOT( keep ="), code);
        assertTrue( code.contains( "call receivemessage( etls_qid, etls_rc,"), code);
        // As with the first queue kind, the writer's send is emitted before the reader's receive
        // because it was added first.
        assertTrue( code.indexOf( "call sendmessage(") < code.indexOf( "call receivemessage("), code);

        Object[] back = s.saveAndLoad();
        CommonQueueTransformModel readerBack = (CommonQueueTransformModel) back[ 1];
        // Reload yields the concrete reader class, not only the common base the test casts to.
        assertTrue( readerBack instanceof MSMQReaderTransformModel);
        assertEquals( CommonQueueTransformModel.TABLE_MESSAGE, readerBack.getMessageType());
        assertEquals( "orders", readerBack.getMessageQueue().getMessageQueueName());
        assertEquals( 1, readerBack.getDataTargets().length);
    }
}
