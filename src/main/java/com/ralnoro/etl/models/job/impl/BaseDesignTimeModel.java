/*
 * Pushes and pulls column definitions along a job's graph of tables and transforms at design time,
 * and holds the job and an application server object for it. Two walkers do the work.
 * propagateImpl moves whole-table column sets from transform to transform, guided by a
 * PropagationConfiguration whose subclass sets the direction and the order. Direction is producers
 * toward the beginning or consumers toward the end; order is push before recursing, or recurse
 * before pulling. propagateColumnsImpl moves chosen column arrays the same way through a
 * ColumnsPropagationConfiguration. Each walk keeps a visited list so a pair, or in the column walk
 * a transform, is handled at most once. Most public entry points wrap their edits between
 * startCompoundUndoable and endCompoundUndoable in a try/finally.
 */
package com.ralnoro.etl.models.job.impl;

import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.data.IWorkTable;
import com.ralnoro.etl.models.impl.BaseModel;
import com.ralnoro.etl.models.job.IDataTransform;
import com.ralnoro.etl.models.job.IDesignTimeModel;
import com.ralnoro.etl.models.job.IJob;
import com.ralnoro.etl.models.job.IMappingsContainer;
import com.ralnoro.etl.models.job.ITransform;
import com.ralnoro.workspace.WsAppServer;

import java.util.ArrayList;
import java.util.List;

public class BaseDesignTimeModel extends BaseModel implements IDesignTimeModel
{
	/**
	 * Job whose transforms the two whole-job propagation methods iterate. It has to be set,
	 * through the constructor or setJob, before either is called, since they dereference it
	 * without a null check.
	 */
	protected IJob m_job;
	/**
	 * Server held by this model; setSASAppServer disposes the previous instance whenever a
	 * different one replaces it.
	 */
	private WsAppServer m_appServer;

	public BaseDesignTimeModel()
	{
	}

	public BaseDesignTimeModel(IJob job)
	{
		setJob(job);
	}

	public void setJob(IJob job)
	{
		m_job = job;
	}

	/**
	 * @return The job associated with this model.
	 */
	public IJob getJob()
	{
		return m_job;
	}

	/**
	 * Replaces the held server, disposing the old one first. Passing the instance already held
	 * returns early, so it is not disposed while still in use. Passing null disposes the current
	 * server and leaves none.
	 */
	public void setSASAppServer(WsAppServer server)
	{
		if (server == m_appServer)
			return;

		if (m_appServer != null)
		{
			m_appServer.dispose();
		}
		m_appServer = server;
	}

	public WsAppServer getSASAppServer()
	{
		return m_appServer;
	}

	/**
	 * Walks every data transform of the job in array order. For each one not yet reached, columns
	 * are first pulled from the start of the flow into its sources, then pushed through the
	 * transform into its targets, then pushed on to the end. The two configurations copy each
	 * other's visited lists between phases. A transform already handled in one direction is
	 * therefore skipped by the other and by later iterations of the loop.
	 */
	public void propagateFromBeginningToEnd()
	{
		PropagationConfiguration configBeginning = new PropagateFromBeginningConfiguration();
		PropagationConfiguration configEnd = new PropagateToEndConfiguration();

		// An empty transform array leaves nothing to do, though the compound undo bracket still
		// opens and closes.
		ITransform[] aTransforms = m_job.getTransforms();

		startCompoundUndoable();
		try
		{
			for (int iTransform = 0; iTransform < aTransforms.length; iTransform++)
			{
				// Only IDataTransform members take part; other transforms in the job are skipped.
				if (aTransforms[iTransform] instanceof IDataTransform == false)
					continue;

				IDataTransform xfm = (IDataTransform)aTransforms[iTransform];

				// The null table makes this pair match any visited entry for the same transform,
				// because ContainerTablePair.equals treats a null table as a wildcard. So a
				// transform already touched from any table by an earlier walk is skipped here.
				ContainerTablePair pair = new ContainerTablePair(xfm, null);
				if (configBeginning.isInVisitedList(pair) == true || configEnd.isInVisitedList(pair) == true)
					continue;

				// Marked in both lists before walking, so neither the upstream nor the downstream
				// walk loops back through this transform.
				configBeginning.addToVisitedList(pair);
				configEnd.addToVisitedList(pair);

				/*
				 * Propagate from beginning to transform.
				 */
				ITable[] aSources = xfm.getSourceTables();
				ITable[] aTargets = xfm.getTargetTables();

				// Post-order pull: PropagateFromBeginningConfiguration recurses to each producer's
				// sources before copying their columns into the table, so the tables farthest
				// upstream settle first.
				this.propagateImpl(aSources, configBeginning, 1);

				/*
				 * Add whole sub-path that we've found so far onto end-oriented
				 * visited list.
				 */
				configEnd.addToVisitedList(configBeginning.getVisitedList());

				// The transform's own mapping from its sources to its targets runs only when it is
				// included in propagation, yet the downstream walk below runs either way.
				if (xfm.isIncludedInPropagation())
					xfm.propagateColumnsToTargetTables(aSources, aTargets, 1);

				/*
				 * Propagate to end-oriented transform's targets.
				 */
				this.propagateImpl(aTargets, configEnd, 1);

				/*
				 * Add whole sub-path that we've found onto beginning-oriented
				 * visited list.
				 */
				configBeginning.addToVisitedList(configEnd.getVisitedList());
			}
		}
		finally
		{
			endCompoundUndoable();
		}
	}

	/**
	 * Mirror of the whole-job beginning-to-end walk. For each unreached data transform, target
	 * columns are first pulled back from the end of the flow, then pushed through the transform
	 * into its sources, then pushed on toward the beginning. The visited lists are exchanged
	 * between phases in the same way.
	 */
	public void propagateFromEndToBeginning()
	{
		PropagationConfiguration configBeginning = new PropagateToBeginningConfiguration();
		PropagationConfiguration configEnd = new PropagateFromEndConfiguration();

		ITransform[] aTransforms = m_job.getTransforms();

		startCompoundUndoable();
		try
		{
			for (int iTransform = 0; iTransform < aTransforms.length; iTransform++)
			{
				if (aTransforms[iTransform] instanceof IDataTransform == false)
					continue;

				IDataTransform xfm = (IDataTransform)aTransforms[iTransform];

				ContainerTablePair pair = new ContainerTablePair(xfm, null);
				if (configBeginning.isInVisitedList(pair) == true || configEnd.isInVisitedList(pair) == true)
					continue;

				configBeginning.addToVisitedList(pair);
				configEnd.addToVisitedList(pair);

				/*
				 * Propagate from end to transform.
				 */
				ITable[] aSources = xfm.getSourceTables();
				ITable[] aTargets = xfm.getTargetTables();

				// Post-order pull from the end: consumers downstream of each target are settled
				// before their columns flow back into that target.
				this.propagateImpl(aTargets, configEnd, 1);

				/*
				 * Add whole sub-path that we've found so far onto beginning-
				 * oriented visited list.
				 */
				configBeginning.addToVisitedList(configEnd.getVisitedList());

				if (xfm.isIncludedInPropagation())
					xfm.propagateColumnsToSourceTables(aSources, aTargets, 1);

				/*
				 * Propagate to beginning-oriented transform's sources.
				 */
				this.propagateImpl(aSources, configBeginning, 1);

				/*
				 * Add whole sub-path that we've found onto end-oriented visited
				 * list.
				 */
				configEnd.addToVisitedList(configBeginning.getVisitedList());
			}
		}
		finally
		{
			endCompoundUndoable();
		}
	}

	/**
	 * Beginning-to-end pass starting at one transform but limited to a single target table. The
	 * transform's sources are filled from upstream, the transform maps them into tblTarget alone,
	 * and only tblTarget's consumers are walked toward the end.
	 */
	public void propagateFromBeginningToEnd(IDataTransform xfm, ITable tblTarget)
	{
		startCompoundUndoable();

		try
		{
			PropagationConfiguration configBeginning = new PropagateFromBeginningConfiguration();
			PropagationConfiguration configEnd = new PropagateToEndConfiguration();

			ContainerTablePair pair = new ContainerTablePair(xfm, null);

			configBeginning.addToVisitedList(pair);
			configEnd.addToVisitedList(pair);

			/*
			 * Propagate from beginning to only-transform.
			 */
			ITable[] aSourceTables = xfm.getSourceTables();
			ITable[] aTargetTables = new ITable[] { tblTarget };

			this.propagateImpl(aSourceTables, configBeginning, 1);
			if (xfm.isIncludedInPropagation())
				xfm.propagateColumnsToTargetTables(aSourceTables, aTargetTables, 1);

			/*
			 * Start the end-oriented propagation with the beginning-oriented
			 * propagation's visited list.
			 */
			configEnd.addToVisitedList(configBeginning.getVisitedList());

			/*
			 * Propagate to end.
			 */
			this.propagateImpl(aTargetTables, configEnd, 1);
		}
		finally
		{
			endCompoundUndoable();
		}
	}

	/**
	 * Counterpart taking one source table: only tblSource is pulled from upstream and mapped
	 * through xfm. All of xfm's targets receive the result and are walked toward the end.
	 */
	public void propagateFromBeginningToEnd(ITable tblSource, IDataTransform xfm)
	{
		startCompoundUndoable();

		try
		{
			PropagationConfiguration configBeginning = new PropagateFromBeginningConfiguration();
			PropagationConfiguration configEnd = new PropagateToEndConfiguration();

			ContainerTablePair pair = new ContainerTablePair(xfm, null);

			configBeginning.addToVisitedList(pair);
			configEnd.addToVisitedList(pair);

			/*
			 * Propagate from beginning to only-transform.
			 */
			ITable[] aSourceTables = new ITable[] { tblSource };
			ITable[] aTargetTables = xfm.getTargetTables();

			this.propagateImpl(aSourceTables, configBeginning, 1);
			if (xfm.isIncludedInPropagation())
				xfm.propagateColumnsToTargetTables(aSourceTables, aTargetTables, 1);

			/*
			 * Start the end-oriented propagation with the beginning-oriented
			 * propagation's visited list.
			 */
			configEnd.addToVisitedList(configBeginning.getVisitedList());

			/*
			 * Propagate to end.
			 */
			this.propagateImpl(aTargetTables, configEnd, 1);
		}
		finally
		{
			endCompoundUndoable();
		}
	}

	/**
	 * End-to-beginning pass limited to one target table. tblTarget is first settled from
	 * downstream, xfm maps it back into all its sources, and those sources are then pushed toward
	 * the beginning. That last walk starts from the end walk's visited list.
	 */
	public void propagateFromEndToBeginning(IDataTransform xfm, ITable tblTarget)
	{
		startCompoundUndoable();

		try
		{
			PropagationConfiguration configBeginning = new PropagateToBeginningConfiguration();
			PropagationConfiguration configEnd = new PropagateFromEndConfiguration();

			ContainerTablePair pair = new ContainerTablePair(xfm, null);

			configBeginning.addToVisitedList(pair);
			configEnd.addToVisitedList(pair);

			/*
			 * Propagate from end to only-transform.
			 */
			ITable[] aSourceTables = xfm.getSourceTables();
			ITable[] aTargetTables = new ITable[] { tblTarget };

			this.propagateImpl(aTargetTables, configEnd, 1);
			if (xfm.isIncludedInPropagation())
				xfm.propagateColumnsToSourceTables(aSourceTables, aTargetTables, 1);

			/*
			 * Start the beginning-oriented propagation with the end-oriented
			 * propagation's visited list.
			 */
			configBeginning.addToVisitedList(configEnd.getVisitedList());

			/*
			 * Propagate to beginning.
			 */
			this.propagateImpl(aSourceTables, configBeginning, 1);
		}
		finally
		{
			endCompoundUndoable();
		}
	}

	/**
	 * End-to-beginning counterpart limited to one source table. Every target of xfm is settled
	 * from downstream, xfm maps them back into tblSource alone, and only tblSource is pushed
	 * toward the beginning.
	 */
	public void propagateFromEndToBeginning(ITable tblSource, IDataTransform xfm)
	{
		startCompoundUndoable();

		try
		{
			PropagationConfiguration configBeginning = new PropagateToBeginningConfiguration();
			PropagationConfiguration configEnd = new PropagateFromEndConfiguration();

			ContainerTablePair pair = new ContainerTablePair(xfm, null);

			configBeginning.addToVisitedList(pair);
			configEnd.addToVisitedList(pair);

			/*
			 * Propagate from end to only-transform.
			 */
			ITable[] aSourceTables = new ITable[] { tblSource };
			ITable[] aTargetTables = xfm.getTargetTables();

			this.propagateImpl(aTargetTables, configEnd, 1);
			if (xfm.isIncludedInPropagation())
				xfm.propagateColumnsToSourceTables(aSourceTables, aTargetTables, 1);

			/*
			 * Start the beginning-oriented propagation with the end-oriented
			 * propagation's visited list.
			 */
			configBeginning.addToVisitedList(configEnd.getVisitedList());

			/*
			 * Propagate to beginning.
			 */
			this.propagateImpl(aSourceTables, configBeginning, 1);
		}
		finally
		{
			endCompoundUndoable();
		}
	}

	/**
	 * The one-argument overloads below fill in the container's own source and/or target tables and
	 * delegate to the matching overload that takes explicit tables.
	 */
	public void propagateFromSourcesToTargets(IMappingsContainer container)
	{
		propagateFromSourcesToTargets(container, container.getSourceTables(), container.getTargetTables());
	}

	public void propagateFromSourcesToBeginning(IMappingsContainer container)
	{
		propagateFromSourcesToBeginning(container, container.getSourceTables());
	}

	public void propagateFromSourcesToEnd(IMappingsContainer container)
	{
		propagateFromSourcesToEnd(container, container.getSourceTables(), container.getTargetTables());
	}

	public void propagateFromBeginningToSources(IMappingsContainer container)
	{
		propagateFromBeginningToSources(container, container.getSourceTables());
	}

	public void propagateFromEndToSources(IMappingsContainer container)
	{
		propagateFromEndToSources(container, container.getSourceTables(), container.getTargetTables());
	}

	public void propagateFromTargetsToSources(IMappingsContainer container)
	{
		propagateFromTargetsToSources(container, container.getSourceTables(), container.getTargetTables());
	}

	public void propagateFromTargetsToBeginning(IMappingsContainer container)
	{
		propagateFromTargetsToBeginning(container, container.getSourceTables(), container.getTargetTables());
	}

	public void propagateFromTargetsToEnd(IMappingsContainer container)
	{
		propagateFromTargetsToEnd(container, container.getTargetTables());
	}

	public void propagateFromBeginningToTargets(IMappingsContainer container)
	{
		propagateFromBeginningToTargets(container, container.getSourceTables(), container.getTargetTables());
	}

	public void propagateFromEndToTargets(IMappingsContainer container)
	{
		propagateFromEndToTargets(container, container.getTargetTables());
	}

	/**
	 * Maps sources straight into targets through this one container only, with no graph walk and
	 * no compound-undo bracket.
	 */
	public void propagateFromSourcesToTargets(IMappingsContainer container, ITable[] aSourceTables, ITable[] aTargetTables)
	{
		container.propagateColumnsToTargetTables(aSourceTables, aTargetTables);
	}

	/**
	 * Pushes the given source tables' columns toward the beginning through their producers. The
	 * container is pre-marked as visited with a null table, so it matches every pair for it and
	 * the walk cannot come back through it.
	 */
	public void propagateFromSourcesToBeginning(IMappingsContainer container, ITable[] aSourceTables)
	{
		startCompoundUndoable();

		try
		{
			PropagationConfiguration config = new PropagateToBeginningConfiguration();
			config.addToVisitedList(new ContainerTablePair(container, null));

			this.propagateImpl(aSourceTables, config, 1);
		}
		finally
		{
			endCompoundUndoable();
		}
	}

	/**
	 * Maps sources into targets through the container before pushing the targets toward the end,
	 * so downstream transforms see the updated target columns.
	 */
	public void propagateFromSourcesToEnd(IMappingsContainer container, ITable[] aSourceTables, ITable[] aTargetTables)
	{
		startCompoundUndoable();

		try
		{
			container.propagateColumnsToTargetTables(aSourceTables, aTargetTables);

			PropagationConfiguration config = new PropagateToEndConfiguration();
			config.addToVisitedList(new ContainerTablePair(container, null));

			this.propagateImpl(aTargetTables, config, 1);
		}
		finally
		{
			endCompoundUndoable();
		}
	}

	/**
	 * Pulls columns from upstream into the given sources. The first hop gets handling value 0, as
	 * in the other From-beginning and From-end container methods, while the To-direction methods
	 * pass 1. Every deeper hop inside the configurations passes 1.
	 */
	public void propagateFromBeginningToSources(IMappingsContainer container, ITable[] aSourceTables)
	{
		startCompoundUndoable();

		try
		{
			PropagationConfiguration config = new PropagateFromBeginningConfiguration();
			config.addToVisitedList(new ContainerTablePair(container, null));

			this.propagateImpl(aSourceTables, config, 0);
		}
		finally
		{
			endCompoundUndoable();
		}
	}

	/**
	 * Settles the targets from downstream first, with 0 for the first hop. Only then does the
	 * container map the targets back into the sources.
	 */
	public void propagateFromEndToSources(IMappingsContainer container, ITable[] aSourceTables, ITable[] aTargetTables)
	{
		startCompoundUndoable();

		try
		{
			PropagationConfiguration config = new PropagateFromEndConfiguration();
			config.addToVisitedList(new ContainerTablePair(container, null));

			this.propagateImpl(aTargetTables, config, 0);

			container.propagateColumnsToSourceTables(aSourceTables, aTargetTables);
		}
		finally
		{
			endCompoundUndoable();
		}
	}

	public void propagateFromTargetsToSources(IMappingsContainer container, ITable[] aSourceTables, ITable[] aTargetTables)
	{
		container.propagateColumnsToSourceTables(aSourceTables, aTargetTables);
	}

	/**
	 * Maps targets back into sources through the container, then pushes those sources toward the
	 * beginning. The order matters because the walk pushes each source table's columns as they
	 * stand after that mapping.
	 */
	public void propagateFromTargetsToBeginning(IMappingsContainer container, ITable[] aSourceTables, ITable[] aTargetTables)
	{
		startCompoundUndoable();

		try
		{
			container.propagateColumnsToSourceTables(aSourceTables, aTargetTables);

			PropagationConfiguration config = new PropagateToBeginningConfiguration();
			config.addToVisitedList(new ContainerTablePair(container, null));

			this.propagateImpl(aSourceTables, config, 1);
		}
		finally
		{
			endCompoundUndoable();
		}
	}

	/**
	 * Pushes the targets' current columns toward the end without running the container's own
	 * mapping first.
	 */
	public void propagateFromTargetsToEnd(IMappingsContainer container, ITable[] aTargetTables)
	{
		startCompoundUndoable();

		try
		{
			PropagationConfiguration config = new PropagateToEndConfiguration();
			config.addToVisitedList(new ContainerTablePair(container, null));

			this.propagateImpl(aTargetTables, config, 1);
		}
		finally
		{
			endCompoundUndoable();
		}
	}

	/**
	 * Settles sources from upstream with first-hop value 0, then maps them into targets through
	 * the container.
	 */
	public void propagateFromBeginningToTargets(IMappingsContainer container, ITable[] aSourceTables, ITable[] aTargetTables)
	{
		startCompoundUndoable();

		try
		{
			PropagationConfiguration config = new PropagateFromBeginningConfiguration();
			config.addToVisitedList(new ContainerTablePair(container, null));

			this.propagateImpl(aSourceTables, config, 0);

			container.propagateColumnsToTargetTables(aSourceTables, aTargetTables);
		}
		finally
		{
			endCompoundUndoable();
		}
	}

	/**
	 * Pulls the given targets' columns from downstream without running the container's own
	 * mapping.
	 */
	public void propagateFromEndToTargets(IMappingsContainer container, ITable[] aTargetTables)
	{
		startCompoundUndoable();

		try
		{
			PropagationConfiguration config = new PropagateFromEndConfiguration();
			config.addToVisitedList(new ContainerTablePair(container, null));

			this.propagateImpl(aTargetTables, config, 0);
		}
		finally
		{
			endCompoundUndoable();
		}
	}

	/**
	 * Shared table-level walker. For each table it asks the configuration for the neighbouring
	 * transforms, which are producers or consumers. It skips those excluded from propagation and
	 * hands each new transform-table pair to the configuration, whose propagateColumns calls back
	 * into this method for the next layer. eNonWorkTableHandling reaches only this first hop. An
	 * empty table array does nothing.
	 */
	private void propagateImpl(ITable[] aTables, PropagationConfiguration config, int eNonWorkTableHandling)
	{
		for (int iTable = 0; iTable < aTables.length; iTable++)
		{
			IDataTransform[] aTransforms = config.getNextTransforms(aTables[iTable]);
			for (int iTransform = 0; iTransform < aTransforms.length; iTransform++)
			{
				IDataTransform xfm = aTransforms[iTransform];

				if (xfm.isIncludedInPropagation() == false)
					continue;

				ContainerTablePair pair = new ContainerTablePair(xfm, aTables[iTable]);
				// The pair is recorded before propagating, so a cycle back to the same transform
				// from the same table stops here instead of recursing without end. Example: if
				// table B is both a target and a source of T, reaching (T, B) a second time finds
				// it already listed.
				if (config.isInVisitedList(pair) == false)
				{
					config.addToVisitedList(pair);
					config.propagateColumns(xfm, aTables[iTable], eNonWorkTableHandling);
				}
			}
		}
	}

	/**
	 * Visited-list key pairing a container with the table it was reached from. Only equals is
	 * defined, and the list lookups use it.
	 */
	private static class ContainerTablePair
	{
		private IMappingsContainer m_container;
		private ITable m_table;

		public ContainerTablePair(IMappingsContainer container, ITable table)
		{
			m_container = container;
			m_table = table;
		}

		@Override
		public boolean equals(Object object)
		{
			if (object instanceof ContainerTablePair == false)
				return false;

			ContainerTablePair other = (ContainerTablePair)object;

			if (m_container != other.m_container)
				return false;

			// A null table on either side matches any table of the same container; containers and
			// tables are compared by identity. Example: (T, null) equals both (T, tblA) and (T,
			// tblB), while (T, tblA) and (T, tblB) differ.
			return (m_table == null || other.m_table == null || m_table == other.m_table);
		}
	}

	/**
	 * Strategy for the table-level walk: which transforms neighbour a table, what to do at each
	 * one, and the visited list that bounds the walk.
	 */
	private interface PropagationConfiguration
	{
		IDataTransform[] getNextTransforms(ITable tbl);

		void propagateColumns(IDataTransform transform, ITable tbl, int eNonWorkTableHandling);

		void addToVisitedList(ContainerTablePair pair);

		void addToVisitedList(List lPairs);

		List getVisitedList();

		boolean isInVisitedList(ContainerTablePair pair);
	}

	/**
	 * Keeps the visited list as a plain ArrayList, so lookups are linear and rely on
	 * ContainerTablePair.equals. It is an inner class so its subclasses can call the enclosing
	 * model's propagateImpl.
	 */
	private abstract class AbstractPropagationConfiguration implements PropagationConfiguration
	{
		private List m_lVisited = new ArrayList();

		public AbstractPropagationConfiguration()
		{
		}

		public void addToVisitedList(ContainerTablePair pair)
		{
			m_lVisited.add(pair);
		}

		public void addToVisitedList(List lPairs)
		{
			// Appends every entry of the given list, so entries both lists already hold are added
			// again; this only lengthens later lookups.
			m_lVisited.addAll(lPairs);
		}

		public List getVisitedList()
		{
			// Returns the live list rather than a copy, so a caller's addAll reads the current
			// entries.
			return m_lVisited;
		}

		public boolean isInVisitedList(ContainerTablePair pair)
		{
			return m_lVisited.contains(pair);
		}

		public boolean isInVisitedList(IMappingsContainer container)
		{
			return m_lVisited.contains(container);
		}
	}

	/**
	 * Toward the beginning, pre-order: the table's columns are pushed through the producer into
	 * its sources first. Only then does the walk continue from those sources to their own
	 * producers.
	 */
	private class PropagateToBeginningConfiguration extends AbstractPropagationConfiguration
	{
		private PropagateToBeginningConfiguration()
		{
		}

		public IDataTransform[] getNextTransforms(ITable tbl)
		{
			return tbl.getProducerTransforms();
		}

		public void propagateColumns(IDataTransform transform, ITable tbl, int eNonWorkTableHandling)
		{
			ITable[] aSourceTables = transform.getSourceTables();

			transform.propagateColumnsToSourceTables(aSourceTables, new ITable[] { tbl }, eNonWorkTableHandling);

			propagateImpl(aSourceTables, this, 1);
		}
	}

	/**
	 * From the beginning, post-order: the producer's sources are settled by walking further
	 * upstream first, then the producer maps them into this table.
	 */
	private class PropagateFromBeginningConfiguration extends AbstractPropagationConfiguration
	{
		private PropagateFromBeginningConfiguration()
		{
		}

		public IDataTransform[] getNextTransforms(ITable tbl)
		{
			return tbl.getProducerTransforms();
		}

		public void propagateColumns(IDataTransform transform, ITable tbl, int eNonWorkTableHandling)
		{
			ITable[] aSourceTables = transform.getSourceTables();

			propagateImpl(aSourceTables, this, 1);

			transform.propagateColumnsToTargetTables(aSourceTables, new ITable[] { tbl }, eNonWorkTableHandling);
		}
	}

	/**
	 * Toward the end, pre-order: this table's columns are pushed through the consumer into all its
	 * targets, then the walk continues from those targets.
	 */
	private class PropagateToEndConfiguration extends AbstractPropagationConfiguration
	{
		private PropagateToEndConfiguration()
		{
		}

		public IDataTransform[] getNextTransforms(ITable tbl)
		{
			return tbl.getConsumerTransforms();
		}

		public void propagateColumns(IDataTransform transform, ITable tbl, int eNonWorkTableHandling)
		{
			ITable[] aTargetTables = transform.getTargetTables();

			transform.propagateColumnsToTargetTables(new ITable[] { tbl }, aTargetTables, eNonWorkTableHandling);

			propagateImpl(aTargetTables, this, 1);
		}
	}

	/**
	 * From the end, post-order: the consumer's targets are settled from further downstream first,
	 * then the consumer maps them back into this table.
	 */
	private class PropagateFromEndConfiguration extends AbstractPropagationConfiguration
	{
		private PropagateFromEndConfiguration()
		{
		}

		public IDataTransform[] getNextTransforms(ITable tbl)
		{
			return tbl.getConsumerTransforms();
		}

		public void propagateColumns(IDataTransform transform, ITable tbl, int eNonWorkTableHandling)
		{
			ITable[] aTargetTables = transform.getTargetTables();

			propagateImpl(aTargetTables, this, 1);

			transform.propagateColumnsToSourceTables(new ITable[] { tbl }, aTargetTables, eNonWorkTableHandling);
		}
	}

	/**
	 * Column-level variant: maps only the given source columns into each target table through the
	 * container, one table at a time, without walking the graph.
	 */
	public void propagateFromSourcesToTargets(IMappingsContainer container, IColumn[] aSourceColumns, ITable[] aTargetTables)
	{
		startCompoundUndoable();

		try
		{
			for (int iTargetTable = 0; iTargetTable < aTargetTables.length; iTargetTable++)
			{
				container.propagateColumnsToTargetTable(aSourceColumns, aTargetTables[iTargetTable]);
			}
		}
		finally
		{
			endCompoundUndoable();
		}
	}

	/**
	 * Pushes the given columns from each source table toward the beginning. Each table gets a
	 * fresh walk and visited list, so a transform upstream of two sources is visited once per
	 * table.
	 */
	public void propagateFromSourcesToBeginning(IMappingsContainer container, ITable[] aSourceTables, IColumn[] aSourceColumns)
	{
		startCompoundUndoable();

		try
		{
			for (int iSourceTable = 0; iSourceTable < aSourceTables.length; iSourceTable++)
			{
				propagateColumnsFromSourceToBeginning(container, aSourceTables[iSourceTable], aSourceColumns);
			}
		}
		finally
		{
			endCompoundUndoable();
		}
	}

	/**
	 * For each target, the container maps the given source columns into it. The columns it
	 * returns, not the inputs, are carried on toward the end.
	 */
	public void propagateFromSourcesToEnd(IMappingsContainer container, IColumn[] aSourceColumns, ITable[] aTargetTables)
	{
		startCompoundUndoable();

		try
		{
			for (int iTargetTable = 0; iTargetTable < aTargetTables.length; iTargetTable++)
			{
				IColumn[] aTargetColumns = container.propagateColumnsToTargetTable(aSourceColumns, aTargetTables[iTargetTable]);

				propagateColumnsFromTargetToEnd(container, aTargetTables[iTargetTable], aTargetColumns);
			}
		}
		finally
		{
			endCompoundUndoable();
		}
	}

	/**
	 * Maps the given target columns back into each source table through the container, without
	 * walking further.
	 */
	public void propagateFromTargetsToSources(IMappingsContainer container, ITable[] aSourceTables, IColumn[] aTargetColumns)
	{
		startCompoundUndoable();

		try
		{
			for (int iSourceTable = 0; iSourceTable < aSourceTables.length; iSourceTable++)
			{
				container.propagateColumnsToSourceTable(aSourceTables[iSourceTable], aTargetColumns);
			}
		}
		finally
		{
			container.getModel().endCompoundUndoable();
		}
	}

	/**
	 * For each source, the container maps the target columns into it, and the returned source
	 * columns are carried toward the beginning.
	 */
	public void propagateFromTargetsToBeginning(IMappingsContainer container, ITable[] aSourceTables, IColumn[] aTargetColumns)
	{
		startCompoundUndoable();

		try
		{
			for (int iSourceTable = 0; iSourceTable < aSourceTables.length; iSourceTable++)
			{
				IColumn[] aSourceColumns = container.propagateColumnsToSourceTable(aSourceTables[iSourceTable], aTargetColumns);

				propagateColumnsFromSourceToBeginning(container, aSourceTables[iSourceTable], aSourceColumns);
			}
		}
		finally
		{
			endCompoundUndoable();
		}
	}

	/**
	 * Carries the given target columns toward the end from every target table, with one fresh walk
	 * per table.
	 */
	public void propagateFromTargetsToEnd(IMappingsContainer container, ITable[] aTargetTables, IColumn[] aTargetColumns)
	{
		startCompoundUndoable();

		try
		{
			for (int iTargetTable = 0; iTargetTable < aTargetTables.length; iTargetTable++)
			{
				propagateColumnsFromTargetToEnd(container, aTargetTables[iTargetTable], aTargetColumns);
			}
		}
		finally
		{
			endCompoundUndoable();
		}
	}

	/**
	 * The container is listed before the walk starts, so the walk never reenters it through a
	 * producer that leads back to it.
	 */
	private void propagateColumnsFromSourceToBeginning(IMappingsContainer container, ITable tblSource, IColumn[] aSourceColumns)
	{
		ColumnsPropagationConfiguration config = new PropagateColumnsToBeginningConfiguration();
		config.addToVisitedList(container);

		propagateColumnsImpl(tblSource, aSourceColumns, config, true);
	}

	private void propagateColumnsFromTargetToEnd(IMappingsContainer container, ITable tblTarget, IColumn[] aTargetColumns)
	{
		ColumnsPropagationConfiguration config = new PropagateColumnsToEndConfiguration();
		config.addToVisitedList(container);

		propagateColumnsImpl(tblTarget, aTargetColumns, config, true);
	}

	/**
	 * The updateMappedColumns methods mirror the column-propagation methods above. They call the
	 * update forms of the container and transform mapping methods, with the same walking and the
	 * same fresh visited list per table.
	 */
	public void updateMappedColumnsFromSourcesToTargets(IMappingsContainer container, IColumn[] aSourceColumns, ITable[] aTargetTables)
	{
		startCompoundUndoable();

		try
		{
			for (int iTargetTable = 0; iTargetTable < aTargetTables.length; iTargetTable++)
			{
				container.updateMappedColumnsToTargetTable(aSourceColumns, aTargetTables[iTargetTable]);
			}
		}
		finally
		{
			endCompoundUndoable();
		}
	}

	public void updateMappedColumnsFromSourcesToBeginning(IMappingsContainer container, ITable[] aSourceTables, IColumn[] aSourceColumns)
	{
		startCompoundUndoable();

		try
		{
			for (int iSourceTable = 0; iSourceTable < aSourceTables.length; iSourceTable++)
			{
				updateMappedColumnsFromSourceToBeginning(container, aSourceTables[iSourceTable], aSourceColumns);
			}
		}
		finally
		{
			endCompoundUndoable();
		}
	}

	/**
	 * Columns returned by the container's update for each target, not the inputs, seed the walk
	 * toward the end.
	 */
	public void updateMappedColumnsFromSourcesToEnd(IMappingsContainer container, IColumn[] aSourceColumns, ITable[] aTargetTables)
	{
		startCompoundUndoable();

		try
		{
			for (int iTargetTable = 0; iTargetTable < aTargetTables.length; iTargetTable++)
			{
				IColumn[] aNewColumns = container.updateMappedColumnsToTargetTable(aSourceColumns, aTargetTables[iTargetTable]);

				updateMappedColumnsFromTargetToEnd(container, aTargetTables[iTargetTable], aNewColumns);
			}
		}
		finally
		{
			endCompoundUndoable();
		}
	}

	public void updateMappedColumnsFromTargetsToSources(IMappingsContainer container, ITable[] aSourceTables, IColumn[] aTargetColumns)
	{
		startCompoundUndoable();

		try
		{
			for (int iSourceTable = 0; iSourceTable < aSourceTables.length; iSourceTable++)
			{
				container.updateMappedColumnsToSourceTable(aSourceTables[iSourceTable], aTargetColumns);
			}
		}
		finally
		{
			endCompoundUndoable();
		}
	}

	/**
	 * Columns returned by the container's update for each source seed the walk toward the
	 * beginning.
	 */
	public void updateMappedColumnsFromTargetsToBeginning(IMappingsContainer container, ITable[] aSourceTables, IColumn[] aTargetColumns)
	{
		startCompoundUndoable();

		try
		{
			for (int iSourceTable = 0; iSourceTable < aSourceTables.length; iSourceTable++)
			{
				IColumn[] aNewColumns = container.updateMappedColumnsToSourceTable(aSourceTables[iSourceTable], aTargetColumns);

				updateMappedColumnsFromSourceToBeginning(container, aSourceTables[iSourceTable], aNewColumns);
			}
		}
		finally
		{
			endCompoundUndoable();
		}
	}

	public void updateMappedColumnsFromTargetsToEnd(IMappingsContainer container, ITable[] aTargetTables, IColumn[] aTargetColumns)
	{
		startCompoundUndoable();

		try
		{
			for (int iTargetTable = 0; iTargetTable < aTargetTables.length; iTargetTable++)
			{
				updateMappedColumnsFromTargetToEnd(container, aTargetTables[iTargetTable], aTargetColumns);
			}
		}
		finally
		{
			endCompoundUndoable();
		}
	}

	/**
	 * Same as propagateColumnsFromSourceToBeginning but with the update configuration; the
	 * container is again pre-marked so the walk does not reenter it.
	 */
	private void updateMappedColumnsFromSourceToBeginning(IMappingsContainer container, ITable tblSource, IColumn[] aSourceColumns)
	{
		ColumnsPropagationConfiguration config = new UpdateColumnsToBeginningConfiguration();
		config.addToVisitedList(container);

		propagateColumnsImpl(tblSource, aSourceColumns, config, true);
	}

	private void updateMappedColumnsFromTargetToEnd(IMappingsContainer container, ITable tblTarget, IColumn[] aTargetColumns)
	{
		ColumnsPropagationConfiguration config = new UpdateColumnsToEndConfiguration();
		config.addToVisitedList(container);

		propagateColumnsImpl(tblTarget, aTargetColumns, config, true);
	}

	/**
	 * Column-level walker. From tbl it visits each included, unvisited neighbouring transform
	 * once. For each of that transform's next tables that passes the filter, it maps the columns
	 * into that table and recurses from it with the columns the mapping returned. Unlike
	 * propagateImpl, visits are keyed by transform alone, so a transform reached again from
	 * another table is skipped.
	 */
	private void propagateColumnsImpl(ITable tbl, IColumn[] aColumns, ColumnsPropagationConfiguration config, boolean bUpdateWorkTablesOnly)
	{
		IDataTransform[] aTransforms = config.getNextTransforms(tbl);
		for (int iTransform = 0; iTransform < aTransforms.length; iTransform++)
		{
			IDataTransform xfm = aTransforms[iTransform];

			if (xfm.isIncludedInPropagation() == false)
				continue;

			if (config.isInVisitedList(xfm) == false)
			{
				config.addToVisitedList(xfm);

				ITable[] aTables = config.getNextTables(xfm);

				for (int iTable = 0; iTable < aTables.length; iTable++)
				{
					// With bUpdateWorkTablesOnly true, as every call here passes, only IWorkTable
					// instances are mapped and walked through; a non-work table ends that branch.
					// Example: T has targets W, a work table, and P, which is not; only W is
					// mapped and recursed from.
					if (bUpdateWorkTablesOnly == false || aTables[iTable] instanceof IWorkTable)
					{
						IColumn[] aNewColumns = config.propagateColumns(xfm, aColumns, aTables[iTable]);

						propagateColumnsImpl(aTables[iTable], aNewColumns, config, true);
					}
				}
			}
		}
	}

	/**
	 * Strategy for the column-level walk: the transforms neighbouring a table, the tables beyond a
	 * transform, the mapping at each step, and a visited list of containers.
	 */
	private interface ColumnsPropagationConfiguration
	{
		IDataTransform[] getNextTransforms(ITable tbl);

		ITable[] getNextTables(IDataTransform transform);

		IColumn[] propagateColumns(IDataTransform transform, IColumn[] aColumns, ITable tbl);

		void addToVisitedList(IMappingsContainer container);

		boolean isInVisitedList(IMappingsContainer container);
	}

	/**
	 * Visited containers kept in a plain ArrayList and looked up linearly through List.contains.
	 */
	private abstract class AbstractColumnsPropagationConfiguration implements ColumnsPropagationConfiguration
	{
		private List m_lVisited = new ArrayList();

		public AbstractColumnsPropagationConfiguration()
		{
		}

		public void addToVisitedList(IMappingsContainer container)
		{
			m_lVisited.add(container);
		}

		public boolean isInVisitedList(IMappingsContainer container)
		{
			return m_lVisited.contains(container);
		}
	}

	/**
	 * Toward the beginning: producers of a table, their source tables, and
	 * propagateColumnsToSourceTable at each step.
	 */
	private class PropagateColumnsToBeginningConfiguration extends AbstractColumnsPropagationConfiguration
	{
		private PropagateColumnsToBeginningConfiguration()
		{
		}

		public IDataTransform[] getNextTransforms(ITable tbl)
		{
			return tbl.getProducerTransforms();
		}

		public ITable[] getNextTables(IDataTransform transform)
		{
			return transform.getSourceTables();
		}

		public IColumn[] propagateColumns(IDataTransform transform, IColumn[] aColumns, ITable tbl)
		{
			return transform.propagateColumnsToSourceTable(tbl, aColumns);
		}
	}

	/**
	 * Same direction as PropagateColumnsToBeginningConfiguration, but each step calls
	 * updateMappedColumnsToSourceTable.
	 */
	private class UpdateColumnsToBeginningConfiguration extends AbstractColumnsPropagationConfiguration
	{
		private UpdateColumnsToBeginningConfiguration()
		{
		}

		public IDataTransform[] getNextTransforms(ITable tbl)
		{
			return tbl.getProducerTransforms();
		}

		public ITable[] getNextTables(IDataTransform transform)
		{
			return transform.getSourceTables();
		}

		public IColumn[] propagateColumns(IDataTransform transform, IColumn[] aColumns, ITable tbl)
		{
			return transform.updateMappedColumnsToSourceTable(tbl, aColumns);
		}
	}

	/**
	 * Toward the end: consumers of a table, their target tables, and propagateColumnsToTargetTable
	 * at each step.
	 */
	private class PropagateColumnsToEndConfiguration extends AbstractColumnsPropagationConfiguration
	{
		private PropagateColumnsToEndConfiguration()
		{
		}

		public IDataTransform[] getNextTransforms(ITable tbl)
		{
			return tbl.getConsumerTransforms();
		}

		public ITable[] getNextTables(IDataTransform transform)
		{
			return transform.getTargetTables();
		}

		public IColumn[] propagateColumns(IDataTransform transform, IColumn[] aColumns, ITable tbl)
		{
			return transform.propagateColumnsToTargetTable(aColumns, tbl);
		}
	}

	/**
	 * End-directed counterpart that calls updateMappedColumnsToTargetTable at each step.
	 */
	private class UpdateColumnsToEndConfiguration extends AbstractColumnsPropagationConfiguration
	{
		private UpdateColumnsToEndConfiguration()
		{
		}

		public IDataTransform[] getNextTransforms(ITable tbl)
		{
			return tbl.getConsumerTransforms();
		}

		public ITable[] getNextTables(IDataTransform transform)
		{
			return transform.getTargetTables();
		}

		public IColumn[] propagateColumns(IDataTransform transform, IColumn[] aColumns, ITable tbl)
		{
			return transform.updateMappedColumnsToTargetTable(aColumns, tbl);
		}
	}
}
