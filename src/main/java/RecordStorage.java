import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Helper class for saving game data to the record store.
 */
public final class RecordStorage
{
	
	/**
	* Save a byte array to a recordStore by the name specified.
	*/
	public static void saveRecord(byte[] data, String recordStoreName)
		throws RecordStoreException
	{
		// Data is always kept in record 1. An update is tried first, and an add is done if record
		// 1 does not exist yet. Opening with true creates a missing store. Store errors are
		// rethrown with the store name added.
		RecordStore
			rs = null;
		//try to get the record as if we were updating
		try
		{
			rs = RecordStore.openRecordStore(recordStoreName, true);
			rs.setRecord(1, data, 0, data.length);
			rs.closeRecordStore();
		}
		//failed to update? it must not exist so add it
		catch (InvalidRecordIDException irie)
		{
			try
			{
				rs = RecordStore.openRecordStore(recordStoreName, true);
				rs.addRecord(data, 0, data.length);
				rs.closeRecordStore();
			}
			//general storage errors
			catch (RecordStoreFullException rsfe)
			{
				throw new RecordStoreException("RecordStore full trying to save " + recordStoreName + "\n\n" +
					rsfe.toString());
			}
			catch (RecordStoreNotFoundException rsnfe)
			{
				throw new RecordStoreException("RecordStore not found trying to save " + recordStoreName +
					"\n\n" + rsnfe.toString());
			}
			catch (RecordStoreNotOpenException rsnoe)
			{
				throw new RecordStoreException("RecordStore not open trying to save " + recordStoreName +
					"\n\n" + rsnoe.toString());
			}
			finally
			{
				try
				{
					rs.closeRecordStore();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
		//general storage errors
		catch (RecordStoreFullException rsfe)
		{
			throw new RecordStoreException("RecordStore full trying to update " + recordStoreName +
				"\n\n" + rsfe.toString());
		}
		catch (RecordStoreNotFoundException rsnfe)
		{
			throw new RecordStoreException("RecordStore not found trying to update " + recordStoreName +
				"\n\n" + rsnfe.toString());
		}
		catch (RecordStoreNotOpenException rsnoe)
		{
			throw new RecordStoreException("RecordStore not open trying to update " + recordStoreName +
				"\n\n" + rsnoe.toString());
		}
	}


	/**
	* Read an int from record data.
	*/

	public static int readInt(byte[] data) throws IOException
	{
		int value = 0;

		// A null array or one shorter than 4 bytes gives 0. The bytes are big-endian, so 00 00 00
		// 02 reads as 2.
		if (data == null)
			return value;
		if(data.length < 4) //an int is 4 octets
			return value;

		DataInputStream dataInput
			= new DataInputStream(new ByteArrayInputStream(data));

		//read the int value
		try
		{
			value = dataInput.readInt();
		}
		catch(IOException ex)
		{
			throw ex;
		}

		return value;
	}

	/**
	* Save an int to the record store by the specified name.
	*/
	public static void saveInt(int value, String recordStoreName)
		throws IOException, RecordStoreException
	{
		ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
		DataOutputStream dataOutput = new DataOutputStream(byteArray);

		//write the int value to the byte output array
		try
		{
			// Writes 4 big-endian bytes, the form readInt expects.
			dataOutput.writeInt(value);
			saveRecord(byteArray.toByteArray(), recordStoreName);
		}
		catch (RecordStoreException ex)
		{
			throw ex;
		}
		catch (IOException ex)
		{
			throw ex;
		}
	}


	/**
	* Load a byte array from the recordStore.
	*/
	public static byte[] loadRecord(String recordStoreName)
		throws RecordStoreException
	{
		// A missing store is created empty. An empty store returns null, which readInt turns into
		// 0.
		byte[] data = null;
		RecordStore rs = null;
		try
		{
			//try to open the recordstore and load the first record
			rs = RecordStore.openRecordStore(recordStoreName, true);
			if(rs.getNumRecords()>0)
				data=rs.getRecord(1);
			rs.closeRecordStore();
		}
		//catch any general exceptions
		catch (RecordStoreException ex)
		{
			try
			{
				if (rs != null)
					rs.closeRecordStore();
			}
			catch (RecordStoreException ex2)
			{
				throw ex2;
			}
			// The original exception is rethrown, unless closing also failed, in which case that
			// error is thrown instead.
			throw ex;
		}

		return data;
	}


	/**
	* A function to check if the recordstore specified exists.
	*/
	public static boolean recordExists(String recordStoreName)
	{
		String[]
			stores;

		//call listRecordStores() to get a list of current storage records
		if((stores = RecordStore.listRecordStores())==null)
			return false;

		//look through the list of currently available recordstores and compare
		//them to the recordstore specified
		for (int thisRecord = 0; thisRecord < stores.length; thisRecord++)
			if (stores[thisRecord].equals(recordStoreName))
				return true; //if found return true

		//if not found, return false
		return false;
	}


}
