package com.ralnoro.wadmin.viewdata2;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * A <code>DataManager</code> exposes data through a random-access API
 * and abstracts the data access from whatever underlying ResultSet is
 * providing the data.  Blocks of rows are kept in an in-memory cache.
 */
public class DataManager
{
	/**
	* Marker object to denote values that should not be updated during
	* update operations.
	*/
	public static final Object UNCHANGED_VALUE = new Object();
	/**
	 * This value is also the initial value of maxRowCountYet before any row is seen.
	 */
	public static final int UNKNOWN_ROWCOUNT = -1;

	/**
	* Property name of RowCount property
	*/
	public static final String PROPERTY_ROW_COUNT = "RowCount";
	public static final String PROPERTY_MAX_ROW_COUNT_YET = "MaxRowCountYet";

	private ResultSet m_rs;
	private ResultSetMetaData m_rsMetadata;
	private DataCache m_mainCache;
	private DataCache m_extendedCache;
	private int m_rowCount = UNKNOWN_ROWCOUNT;
	private int m_maxRowCountYet = UNKNOWN_ROWCOUNT;
	private ArrayList m_propertyChangeListeners;

	public DataManager() {
		m_extendedCache = new DataCache();
		m_mainCache = new DataCache();
	}

	public DataManager(ResultSet rs) throws SQLException {
		this();
		setResultSet(rs);
	}

	public void dispose() throws ViewDataException {
		try {
			// Close the result set
			closeResultSet();
		} catch(SQLException e) {
			throw new ViewDataException(e);
		}
	}

	public void setResultSet(ResultSet rs) throws SQLException {
		clearExtendedCache();
		clearMainCache();
		m_rs = rs;
		// The rows are read in blocks of the fetch size; a driver's default, 0, gives the cache's.
		if(m_rs.getFetchSize() == 0)
			m_rs.setFetchSize(DataCache.DEFAULT_CACHE_SIZE);
		m_rowCount = UNKNOWN_ROWCOUNT;
		m_maxRowCountYet = UNKNOWN_ROWCOUNT;
		// Moves onto a real row so getRow() is meaningful before the row count is probed.
		ensureResultSetOnRow();
		checkIfLastRowLoaded();
		setRSMetadata();
	}

	public ResultSet getResultSet() {
		return m_rs;
	}

	protected void setRSMetadata() throws SQLException {
		if(m_rs != null)
			m_rsMetadata = m_rs.getMetaData();
	}

	public ResultSetMetaData getRSMetadata() {
		return m_rsMetadata;
	}

	/**
	 * Setting m_rs to null makes a second close a no-op.
	 */
	public void closeResultSet() throws SQLException {
		// Close the result set
		if(m_rs != null) {
			m_rs.close();
			m_rs = null;
		}
		clearExtendedCache();
		clearMainCache();
	}

	public int getColumnCount() throws SQLException {
		return m_rsMetadata.getColumnCount();
	}

	/**
	* Note, row starts at 0
	*/
	public Object getValueAt(int row, int col)
		throws SQLException, ViewDataException
	{
		validateRowNumber(row);
		// If rowcount is unknown and this row is the last row fetched yet,
		// peek at the next row so more rows become known.
		if(m_rowCount == UNKNOWN_ROWCOUNT && row == m_maxRowCountYet - 1) {
			peekRow(row + 1);
		}

		// The main cache is checked first, then the extended cache. On a miss, the row's block is
		// loaded into the main cache.
		if(m_mainCache.isAbsoluteRowInCache(row))
			return m_mainCache.getAbsoluteValueAt(row, col);
		else if(m_extendedCache.isAbsoluteRowInCache(row))
			return m_extendedCache.getAbsoluteValueAt(row, col);
		else {
			loadRow(row);
			return m_mainCache.getAbsoluteValueAt(row, col);
		}
	}

	public boolean peek(int row) throws SQLException {
		return peekRow(row);
	}

	public void goToRow(int row) throws SQLException, ViewDataException {
		loadRow(row);
	}

	public void goToLastRow() throws SQLException, ViewDataException {
		loadLastRow();
	}

	public void setValueAt(Object value, int row, int col)
		throws SQLException
	{
		if(col >= getColumnCount())
			throw new ArrayIndexOutOfBoundsException(col);

		// UNCHANGED_VALUE is matched by identity, not equals.
		if(value == UNCHANGED_VALUE)
			return;

		// Every other column is marked UNCHANGED_VALUE, so only column col is written.
		ArrayList values = new ArrayList(getColumnCount());
		for(int i = 0;i < getColumnCount();i++) {
			if(i != col)
				values.add(UNCHANGED_VALUE);
			else
				values.add(value);
		}

		setRowValues(row, values);
	}

	public void setRowValues(int row, List values)
		throws SQLException
	{
		try {
			// absolute is 1-based and row is 0-based.
			if (!m_rs.absolute(row + 1))
				throw new IllegalArgumentException("Invalid row: " + row);
			updateCurrentRow(values);
			m_rs.updateRow();
			if(m_mainCache.isAbsoluteRowInCache(row))
				m_mainCache.updateCache(row);
			if(m_extendedCache.isAbsoluteRowInCache(row))
				m_extendedCache.updateCache(row);
		} finally {
			// Runs whether or not the update succeeds, so column updates that were started but not
			// applied do not stay on the cursor.
			m_rs.cancelRowUpdates();
		}
	}

	public void appendRow(List values)
		throws SQLException
	{
		try {
			m_rs.moveToInsertRow();
			updateCurrentRow(values);
			m_rs.insertRow();
			m_rs.moveToCurrentRow();
			// Even if the dataset is empty (ie no rows), we
			// will still be on a row to which we can insert
			// a new row; but if we are not on a row, then
			// none of the following makes sense.
			if(getRowCount() != UNKNOWN_ROWCOUNT){
				// The row is inserted into the dataset; thus
				// the only caches we need worry about are those
				// which could contain the row just past the
				// last row.  If we are currently caching
				// such a row, and the dataset could still
				// be receiving new rows in that location in
				// the cache, then we must reset such caches.
				if(m_mainCache.isAbsoluteRowInCache(getRowCount() - 1) &&
					m_mainCache.getCacheSize() != m_rs.getFetchSize())
				{
					// Does this new row belong in this cache?
					if(isRowInRowCache(getRowCount() - 1))
						m_mainCache.appendRow();
					else
						m_mainCache.clearCache();
				}
				if(m_extendedCache.isAbsoluteRowInCache(getRowCount() - 1) &&
					m_extendedCache.getCacheSize() != DataCache.
					DEFAULT_CACHE_SIZE)
				{
					if(isRowInRowCache(getRowCount() - 1))
						m_extendedCache.appendRow();
					else
						m_extendedCache.clearCache();
				}
				setRowCount(getRowCount() + 1);
			}
		} finally {
			m_rs.moveToCurrentRow();
			m_rs.cancelRowUpdates();
		}
	}

	public void deleteRow(int row)
		throws SQLException
	{
		if (!m_rs.absolute(row + 1))
			throw new IllegalArgumentException("Invalid row: " + row);
		m_rs.deleteRow();
		// The row is just being removed from the dataset, thus
		// everything but that row remains the same.  Rows cached
		// after the deleted row move to a different position in
		// the dataset, so we reset a cache if it holds the row
		// *or* starts after the deleted row.  The 'dirty' caches
		// will be reloaded upon next access.
		if(m_mainCache.isAbsoluteRowInCache(row) || row < m_mainCache.getStartRow())
			m_mainCache.clearCache();
		if(m_extendedCache.isAbsoluteRowInCache(row) || row < m_extendedCache.getStartRow())
			m_extendedCache.clearCache();
		// If the count is unknown, maxRowCountYet shrinks only when the deleted row was within the
		// rows fetched so far.
		if(getRowCount() != UNKNOWN_ROWCOUNT)
			setRowCount(getRowCount() - 1);
		else if((row + 1) <= getMaxRowCountYet())
			setMaxRowCountYet(getMaxRowCountYet() - 1);
	}

	protected void updateCurrentRow(List values)
		throws SQLException
	{
		for(int i = 0;i < getColumnCount();i++) {
			Object value = values.get(i);
			if(value == UNCHANGED_VALUE)
				continue;
			// A null goes through updateObject because the typed branches below cast and unbox the
			// value.
			if(value == null)
				m_rs.updateObject(i + 1, value);
			else {
				// The value must match the column type: Integer for INTEGER, Double for DOUBLE,
				// String for VARCHAR, and any java.util.Date for TIMESTAMP and DATE. Otherwise a
				// ClassCastException is thrown.
				switch(getRSMetadata().getColumnType(i + 1)) {
					case Types.INTEGER:
						m_rs.updateInt(i + 1, ((Integer)value).intValue());
						break;
					case Types.DOUBLE:
						m_rs.updateDouble(i + 1, ((Double)value).doubleValue());
						break;
					case Types.VARCHAR:
						m_rs.updateString(i + 1, (String)value);
						break;
					case Types.TIMESTAMP:
						m_rs.updateTimestamp(i + 1, new Timestamp(((java.util.Date)value).
							getTime()));
						break;
					case Types.DATE:
						m_rs.updateDate(i + 1, new Date(((java.util.Date)value).
							getTime()));
						break;
					default:m_rs.updateObject(i + 1, value);
				}
			}
		}
	}

	/*
	 * Helper methods
	 */

	/**
	* Handles rs positioning and the existence of the item in the rs cache,
	* keeping a neighbouring block in the extended cache when moving by one
	* block.
	*/
	private void loadRow(int row)
		throws SQLException, ViewDataException
	{
		validateRowNumber(row);
		// Check if the row is within the RowCache
		if(m_mainCache.isAbsoluteRowInCache(row))
			return;
		// Position the result set to the correct row.
		int contiguous = isRowInContiguousRowCache(row);
		if(contiguous == -1) {
			/*
			 * Case 1: If a repositioning is necessary outside of the scope of the current
			 * and the extended row buffers.
			 */
			// Load the result set
			boolean result = m_rs.absolute(row + 1);
			boolean afterLast = !result && m_rs.isAfterLast();
			// See if we can determine the row count.
			checkIfLastRowLoaded();
			// absolute returns false past the end of the data. That case is reported as an
			// out-of-range row, and any other failure is reported generically.
			if(!result) {
				// Did something other than the row count go wrong
				if(afterLast)
					throw new ViewDataException(new ArrayIndexOutOfBoundsException(row));
				throw new ViewDataException("Error loading specified row");
			}
			// Cache the row set of the specified row
			cacheRowCache();
			// After a jump to a non-neighbouring block, the extended cache no longer borders the
			// main cache.
			clearExtendedCache();
		}
		else{
			int fetchSize = m_rs.getFetchSize();
			int currentRow = m_rs.getRow();
			// Computes the 1-based bounds of the fetch-size block holding the cursor. With
			// fetchSize 10 and currentRow 23, first is 21 and last is 30. If the row count is
			// known to be 25, last is clipped to 25.
			int first = (currentRow - ((currentRow - 1) % fetchSize));
			int last = first + fetchSize - 1;
			last = (m_rowCount != UNKNOWN_ROWCOUNT && last > m_rowCount) ? m_rowCount : last;
			// The extended cache keeps at most DEFAULT_CACHE_SIZE (75) rows of the block being
			// left, fewer if the block is shorter.
			int cacheSize = Math.min(DataCache.DEFAULT_CACHE_SIZE, last - first + 1);
			if(contiguous == 1){
				// Moving back one block; keep the start of the current
				// block in the extended cache.
				m_extendedCache.cache(first - 1, cacheSize);
			}
			else if(contiguous == 0){
				// Moving forward one block; keep the end of the current
				// block in the extended cache.
				m_extendedCache.cache(last - cacheSize, cacheSize);
			}
			boolean result = m_rs.absolute(row + 1);
			// See if we can determine the row count.
			checkIfLastRowLoaded();
			if(!result)
				// Did something other than the row count go wrong
				throw new ViewDataException("Error loading specified row");
			// Cache the row set of the specified row
			cacheRowCache();
		}
	}

	/**
	 * Cache the current block of rows.
	 */
	private void cacheRowCache() throws SQLException{
		int fetchSize = m_rs.getFetchSize();
		int currentRow = m_rs.getRow();
		int first = (currentRow - ((currentRow - 1) % fetchSize));
		int last = first + fetchSize - 1;
		last = (m_rowCount != UNKNOWN_ROWCOUNT && last > m_rowCount) ? m_rowCount : last;
		// The last block can be shorter than the fetch size once the row count is known.
		int cacheSize = last - first + 1;
		m_mainCache.cache(first - 1, cacheSize);
	}

	/**
	* Loads the last row in the result set
	*/
	private void loadLastRow() throws SQLException, ViewDataException
	{
		if(m_rowCount != UNKNOWN_ROWCOUNT)
			loadRow(m_rowCount - 1);

		// Load the result set
		boolean result = m_rs.last();
		// See if we can determine the row count.
		checkIfLastRowLoaded();
		if(!result)
			// Did something other than the row count go wrong
			throw new ViewDataException("Error loading specified row");
	}

	/**
	* Peeks at the rows in the result set in the scope of this row set
	*/
	private boolean peekRow(int row) throws SQLException {
		// These are the same bounds as validateRowNumber, but returning false instead of throwing.
		if(row < 0 || (m_rowCount != UNKNOWN_ROWCOUNT && row > m_rowCount - 1))
			return false;
		// Rows below maxRowCountYet are already known to exist, so the cursor is not moved.
		if(m_maxRowCountYet - 1 >= row)
			return true;
		ensureResultSetOnRow();
		int current = m_rs.getRow();
		// Check if this row is less than our current position
		if(current < row) {
			// Position the result set (we know that this is the most we
			// are moving it so go ahead and set the cursor position)
			m_rs.absolute(row);
		}
		// Check to see if the result set goes up to this row.
		boolean result = m_rs.absolute( row + 1 );
		// See if we can determine the row count.
		if(result)
			checkIfLastRowLoaded();
		else if(m_rs.isAfterLast()) {
			// Stepping back from after-last lands on the final row, and its number is the row
			// count.
			m_rs.previous();
			setRowCount(m_rs.getRow());
		}
		// Go back to the original position
		m_rs.absolute(current);
		return result;
	}

	/**
	 * Clears the main cache.
	 */
	protected void clearMainCache(){
		m_mainCache.clearCache();
	}

	/**
	 * Clears the extended cache.
	 */
	protected void clearExtendedCache(){
		m_extendedCache.clearCache();
	}

	/**
	* Returns 0 if the specified row falls in the block after the current one,
	* 1 if it falls in the block before it, and -1 otherwise.
	*/
	private int isRowInContiguousRowCache(int row) throws SQLException {
		ensureResultSetOnRow();
		int fetchSize = m_rs.getFetchSize();
		int currentRow = m_rs.getRow();
		// currentRow is 1-based and row is 0-based, so each is mapped to a 1-based block number.
		// With fetchSize 10, currentRow 23 is block 3 and row 35 is block 4, so the result is 0.
		int currentRowSet = (currentRow - 1) / fetchSize + 1;
		int tempRowSet = row / fetchSize + 1;
		if(tempRowSet - currentRowSet == 1)
			return 0;
		else if(tempRowSet - currentRowSet == -1)
			return 1;
		else
			return -1;
	}

	/**
	* Returns true if the specified row falls within the range of the Row cache.
	*/
	private boolean isRowInRowCache(int row) throws SQLException {
		ensureResultSetOnRow();
		int fetchSize = m_rs.getFetchSize();
		int currentRow = m_rs.getRow();
		int first = (currentRow - ((currentRow - 1) % fetchSize));
		int last = first + fetchSize - 1;
		last = (m_rowCount != UNKNOWN_ROWCOUNT && last > m_rowCount) ? m_rowCount : last;
		return ((row + 1) >= first && (row + 1) <= last);
	}

	/**
	* Ensures that the current result set is on a row (as opposed to before the
	* first row or after the last row.  This method is necessary since we may
	* have been working with the result set after initially opening it so the
	* result set may be in one of the 'intermediary' states and so we'd like to
	* get to a definate position.
	*/
	private void ensureResultSetOnRow() throws SQLException {
		// Since we don't know if the rs is at the beginning or end,
		// try both (if needed)
		if(m_rs.isBeforeFirst() && m_rs.isAfterLast())
			// Do nothing, there are no rows in this result set
			return;
		if(m_rs.isBeforeFirst())
			m_rs.next();
		if(m_rs.isAfterLast())
			m_rs.previous();
	}

	/**
	* Row numbers start at 0, and do not exceed the maximum row count.  If the
	* maximum row count is not yet known, only negative row numbers are excluded.
	*/
	private void validateRowNumber( int row )
			throws ViewDataException
	{
		if( row < 0 || (m_rowCount != UNKNOWN_ROWCOUNT && row > m_rowCount - 1) )  {
			throw new ViewDataException( new ArrayIndexOutOfBoundsException( row ) );
		}
	}

	/**
	 * This method checks to see if the ResultSet is on the last row and if so
	 * it gets the current row and sets it to the current row count.
	 */
	private void checkIfLastRowLoaded()
		throws SQLException {
		// If we already know the row count then do
		// not go through this.
		if(m_rowCount != UNKNOWN_ROWCOUNT)
			return;
		// See if we can determine the row count from the result set.
		if(!m_rs.isBeforeFirst() && !m_rs.isAfterLast() && m_rs.getRow() == 0) {
			// On no row, yet neither before the first nor after the last:
			// the result set contains no rows.
			setRowCount(0);
			return;
		}
		if(m_rs.isAfterLast()) {
			// The result set is positioned after the last row; if it is
			// also before the first row there are no rows.
			if(m_rs.isBeforeFirst())
				setRowCount(0);
			else {
				m_rs.previous();
				setRowCount(m_rs.getRow());
			}
		}
		else {
			// Check whether the last row of the current block exists.
			int fetchSize = m_rs.getFetchSize();
			int currentRow = m_rs.getRow();
			// Last row in this row set
			int lastRow = currentRow - ((currentRow - 1) % fetchSize) + fetchSize -1;
			// Since last row of this block is not past the
			// maximumRowCountYet, then we don't have to retrieve the last row in
			// the block
			if(lastRow <= m_maxRowCountYet)
				return;
			// Position the result set on the last row
			boolean result = m_rs.absolute(lastRow);
			if(!result){
				if(m_rs.isAfterLast()) {
					// Move back to a valid row
					m_rs.previous();
					// Set the total row count
					setRowCount(m_rs.getRow());
				}
			} else {
				// Update the maximum row count yet
				checkAndSetMaxRowCountYet(m_rs.getRow());
			}
		}
	}

	/**
	* Sets the row count and fires a PROPERTY_ROW_COUNT change event.
	*/
	public void setRowCount( int rowCount ) {
		// No event is fired when the value does not change.
		if( m_rowCount == rowCount ) {
			return;
		}

		int old = m_rowCount;
		m_rowCount = rowCount;
		// Keep the maximum row count yet in step with the known row count.
		setMaxRowCountYet(m_rowCount);
		notifyPropertyChange( PROPERTY_ROW_COUNT, old, m_rowCount );
	}

	/**
	* If the row count is unknown then returns UNKNOWN_ROWCOUNT, otherwise
	* returns the known row count.
	*/
	public int getRowCount() {
		return m_rowCount;
	}

	private void checkAndSetMaxRowCountYet(int row) {
		// maxRowCountYet only grows through this path.
		if (row > m_maxRowCountYet) {
			setMaxRowCountYet(row);
		}
	}

	/**
	* Sets the maximum row count yet and fires a PROPERTY_MAX_ROW_COUNT_YET
	* property change event.
	*/
	private void setMaxRowCountYet(int row) {
		if(m_maxRowCountYet == row) {
			return;
		}
		int old = m_maxRowCountYet;
		m_maxRowCountYet = row;
		notifyPropertyChange( PROPERTY_MAX_ROW_COUNT_YET, old,
			m_maxRowCountYet );
	}

	/**
	* Returns the highest row that has been fetched yet from the underlying
	* result set.
	*/
	public int getMaxRowCountYet() {
		return m_maxRowCountYet;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		if(m_propertyChangeListeners == null)
			m_propertyChangeListeners = new ArrayList();
		m_propertyChangeListeners.add(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		m_propertyChangeListeners.remove(listener);
	}

	private void notifyPropertyChange(String property, int oldValue, int
		newValue)
	{
		notifyPropertyChange(property, new Integer(oldValue), new Integer(newValue));
	}

	private void notifyPropertyChange(String property, Object oldValue, Object newValue)
	{
		notifyPropertyChange(new PropertyChangeEvent(this, property, oldValue,
			newValue));
	}

	private void notifyPropertyChange(PropertyChangeEvent change)
	{
		if(m_propertyChangeListeners == null) return;
		// Listeners are called synchronously, in the order they were added.
		for(int i = 0;i < m_propertyChangeListeners.size();i++) {
			((PropertyChangeListener)m_propertyChangeListeners.get(i)).propertyChange
				(change);
		}
	}

	/**
	 * DataCache represents a set of rows cached into memory.
	 */
	class DataCache{
		protected static final int DEFAULT_CACHE_SIZE = 75;
		private Object[][] m_acache;
		// Start 0-based row index of the row cache.
		private int m_startRow = -1;

		DataCache() {
		}

		/**
		 * Caches the default number of rows starting at 0-based startRow.
		 */
		void cache(int startRow) throws SQLException{
			cache(startRow, DEFAULT_CACHE_SIZE);
		}

		/**
		 * Caches 'count' number of rows starting at 0-based startRow.
		 */
		void cache(int startRow, int cacheSize) throws SQLException{
			clearCache();
			m_startRow = startRow;
			int colCount = getColumnCount();
			initCache(cacheSize, colCount);
			for(int i = 0; i < cacheSize; i++){
				// Set to the starting row.
				m_rs.absolute(m_startRow + i + 1);
				for(int j = 0; j < colCount; j++){
					m_acache[i][j] = m_rs.getObject(j+1);
				}
			}
		}

		/**
		 * Updates a single row in the cache.
		 */
		void updateCache(int row) throws SQLException{
			if(!isAbsoluteRowInCache(row))
				throw new IllegalArgumentException("Row not in row cache");
			int colCount = getColumnCount();
			m_rs.absolute(row+1);
			for(int j = 0; j < colCount; j++){
				m_acache[row - m_startRow][j] = m_rs.getObject(j+1);
			}
		}

		/**
		 * Append a row to the end of the row cache.
		 */
		void appendRow() throws SQLException{
			int colCount = getColumnCount();
			Object[][] temp = new Object[m_acache.length + 1][colCount];
			// Copy the old array into the new
			System.arraycopy(m_acache, 0, temp, 0, m_acache.length);
			// Add the new row
			m_rs.absolute(m_startRow + getCacheSize() + 1);
			for(int j = 0; j < colCount; j++) {
				temp[temp.length - 1][j] = m_rs.getObject(j + 1);
			}
			m_acache = temp;
		}

		/**
		 * Helper method for initializing the cache array.
		 */
		void initCache(int rows, int cols){
			m_acache = new Object[rows][cols];
		}

		/**
		 * Clears the row cache.
		 */
		void clearCache(){
			m_startRow = -1;
			m_acache = null;
		}

		/**
		 * Returns the size of the row set that has been cached.
		 */
		int getCacheSize(){
			return m_acache == null ? 0 : m_acache.length;
		}

		/**
		 * Returns the 0-based row number of the start of the cached row set.
		 */
		int getStartRow(){
			return m_startRow;
		}

		/**
		 * Returns true if the row is in cache.  Note that this row number
		 * starts at 0 not 1.
		 */
		boolean isAbsoluteRowInCache(int row){
			// A cleared cache has start -1 and never matches any row.
			if(getStartRow() < 0)
				return false;
			// The covered rows are 0-based startRow through startRow + size - 1.
			return row >= getStartRow() && (row + 1) <= getStartRow() + getCacheSize();
		}

		/**
		 * Returns the object at the given row with the column and row numbers
		 * relative to the row set.
		 */
		Object getValueAt(int row, int column){
			return m_acache[row][column];
		}

		/**
		 * Returns the object at the given row with the column number relative to
		 * the row set given an absolute (0-based) row number.
		 */
		Object getAbsoluteValueAt(int row, int column){
			// Converts an absolute 0-based row to an index within the cache.
			return getValueAt(row - m_startRow, column);
		}
	}
}
