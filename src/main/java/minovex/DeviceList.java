/*
 * Sends one file to a nearby Bluetooth device over OBEX Object Push. Construction makes the local
 * device discoverable and starts a general inquiry. Each discovered device is appended both to the
 * list and to the devices vector, so their indexes match. Choosing a device starts a search for
 * the Object Push service. servicesDiscovered stores the records and cancels the search, and
 * serviceSearchCompleted then streams the file through the first record that opens as a
 * ClientSession. Afterwards it stops discovery and returns to the owner's file list; Cancel does
 * the same without sending.
 */
package minovex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.obex.ClientSession;
import javax.obex.HeaderSet;
import javax.obex.Operation;

import com.telecom.FileHandle;

public final class DeviceList
	extends List
	implements CommandListener, DiscoveryListener
{
	private FileBrowser owner;
	private String filePath;
	private Command okCommand = new Command("Ok", Command.OK, 0);
	private Command cancelCommand = new Command("Отмена", Command.CANCEL, 0);
	public LocalDevice localDevice;
	public DiscoveryAgent agent;
	/**
	 * Set by inquiryCompleted so stopInquiry calls cancelInquiry only while an inquiry may still
	 * be running.
	 */
	private boolean inquiryDone = false;
	/**
	 * RemoteDevice objects in the same order as the list rows, so a selected row index picks its
	 * device.
	 */
	private Vector devices = new Vector();
	/**
	 * Records from the latest servicesDiscovered callback; null until one arrives, in which case
	 * nothing is sent.
	 */
	private ServiceRecord[] records;
	private ProgressForm progressForm = new ProgressForm();
	
	public DeviceList(FileBrowser owner, String filePath)
	{
		super("Устройства", List.IMPLICIT);
		this.owner = owner;
		this.filePath = filePath;
		addCommand(cancelCommand);
		addCommand(okCommand);
		setSelectCommand(okCommand);
		setCommandListener(this);
		// Bluetooth setup errors are swallowed, leaving the list empty and agent possibly null.
		initBluetooth();
		owner.display.setCurrent(this);
	}
	
	private void initBluetooth()
	{
		try
		{
			localDevice = LocalDevice.getLocalDevice();
			localDevice.setDiscoverable(DiscoveryAgent.GIAC);
			agent = localDevice.getDiscoveryAgent();
			startInquiry();
		}
		catch (BluetoothStateException e)
		{
		}
	}
	
	/**
	 * Cancels a running inquiry and turns discoverability off; used both on Cancel and after a
	 * transfer attempt.
	 */
	private void stopBluetooth()
	{
		try
		{
			stopInquiry();
			if (localDevice != null)
			{
				localDevice.setDiscoverable(DiscoveryAgent.NOT_DISCOVERABLE);
			}
		}
		catch (BluetoothStateException e)
		{
		}
	}
	
	private void startInquiry()
	{
		inquiryDone = false;
		try
		{
			agent.startInquiry(DiscoveryAgent.GIAC, this);
		}
		catch (BluetoothStateException e)
		{
		}
	}
	
	private void stopInquiry()
	{
		if (!inquiryDone && agent != null)
		{
			agent.cancelInquiry(this);
		}
	}
	
	private void searchServices(RemoteDevice rd)
	{
		UUID[] uuidSet = new UUID[1];
		// OBEX Object Push service
		uuidSet[0] = new UUID(0x1105L);
		try
		{
			// A null attribute set asks only for the default service attributes.
			agent.searchServices(null, uuidSet, rd, this);
		}
		catch (IOException e)
		{
		}
	}
	
	public final void commandAction(Command c, Displayable d)
	{
		if (c == cancelCommand)
		{
			stopBluetooth();
			owner.display.setCurrent(owner.fileList);
		}
		else if (c == okCommand)
		{
			// Index -1, an empty list, starts no search.
			int index = getSelectedIndex();
			
			if (index != -1)
			{
				searchServices((RemoteDevice)devices.elementAt(index));
			}
		}
	}
	
	public final void deviceDiscovered(RemoteDevice rd, DeviceClass dc)
	{
		try
		{
			// false uses the cached name without asking the device; the device is stored only
			// after the row is appended, so a failed name lookup adds neither.
			append(rd.getFriendlyName(false), FileHelper.btIcon);
			devices.addElement(rd);
		}
		catch (Exception e)
		{
		}
	}
	
	public final void inquiryCompleted(int discType)
	{
		inquiryDone = true;
	}
	
	/**
	 * Also reached when servicesDiscovered cancels the search. Each record's URL is opened in turn
	 * with no authentication or encryption and without requiring master role. The first one that
	 * yields a ClientSession gets the whole file, and done then ends the loop.
	 */
	public final void serviceSearchCompleted(int transID, int respCode)
	{
		try
		{
			boolean done = false;
			
			for (int i = 0; records != null && i < records.length; i++)
			{
				String url = records[i].getConnectionURL(0, false);
				Connection clientConnection = null;
				
				if ((clientConnection = Connector.open(url)) instanceof ClientSession)
				{
					FileHandle file;
					DataInputStream dis;
					ClientSession clientSession;
					HeaderSet headers;
					byte buff[];
					Operation po;
					DataOutputStream dos;
					
					file = new FileHandle(filePath);
					// The size is cast to int and used both for the LENGTH header and as the gauge
					// maximum.
					int length = (int)file.fileSize();
					int count;
					int totalCount = 0;
					
					dis = file.openDataInputStream();
					if (dis == null)
					{
						clientConnection.close();
						throw new IOException("read failed.");
					}
					clientSession = (ClientSession)clientConnection;
					headers = clientSession.createHeaderSet();
					clientSession.connect(headers);
					headers.setHeader(HeaderSet.NAME, FileHelper.getFileName(filePath));
					headers.setHeader(HeaderSet.LENGTH, new Long(length));
					po = clientSession.put(headers);
					dos = po.openDataOutputStream();
					buff = new byte[1024];
					owner.display.setCurrent(progressForm);
					done = true;
					
					// Reads in 1024-byte chunks, flushing and updating progress after each; a
					// 3000-byte file takes three chunks of 1024, 1024 and 952, and the gauge shows
					// 1024, 2048 and 3000 of 3000.
					while ((count = dis.read(buff, 0, buff.length)) != -1)
					{
						totalCount += count;
						dos.write(buff, 0, count);
						dos.flush();
						progressForm.setProgress(totalCount, length);
						try
						{
							Thread.sleep(10);
						}
						catch (InterruptedException ie)
						{
						}
					}
					
					dos.close();
					po.close();
					clientSession.close();
					file.close(dis);
				}
				
				// Every opened connection is closed, whether or not it was a ClientSession.
				clientConnection.close();
				
				if (done)
				{
					break;
				}
			}
		}
		catch (IOException e)
		{
		}
		
		// Runs after success, after an IOException and when no record matched, so discovery always
		// stops here.
		stopBluetooth();
		owner.display.setCurrent(owner.fileList);
	}
	
	public final void servicesDiscovered(int transID, ServiceRecord[] records)
	{
		// Keeps only the latest batch of records; cancelling the search makes the stack call
		// serviceSearchCompleted next.
		this.records = records;
		agent.cancelServiceSearch(transID);
	}
}
