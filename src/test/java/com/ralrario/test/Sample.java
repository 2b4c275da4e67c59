/*
 * A desktop SWT window for trying out a push-notification client library by hand. Each button on
 * the left builds a map of request parameters, passes it to one CoreApi call and appends the
 * fields of the JSON reply to a read-only text area on the right. main builds the window, and open
 * runs the SWT event loop until the shell is closed. createContents must run before the shell is
 * opened, because it is what creates the shell. Every click makes its own Credentials and CoreApi
 * from ConfigClass values, so the only state the handlers share is the text area and whatever
 * RalrarioUtil keeps.
 */
package com.ralrario.test;

import com.ralrario.CoreApi;
import com.ralrario.Credentials;
import com.ralrario.RalrarioUtil;

import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The shell and output area are fields rather than locals so that the anonymous listeners built in
 * createContents can all append to the same Text after createContents has returned.
 */
public class Sample {

	/**
	 * Assigned in createContents; open relies on it being non-null, so createContents has to run
	 * first.
	 */
	protected Shell shlSampleForm;
	/**
	 * All handlers append to this one control, so output piles up across clicks until CLEAR ALL
	 * empties it.
	 */
	private Text text;
	
	/**
	 * These button fields are each assigned once in createContents and hold the controls that have
	 * listeners wired to them there.
	 */
	private Button btnGetPushMessages;
	private Button btnGetAllPushMessages;
	private Button btnGetPushMessagesByDevice;
	private Button btnDeletePushMessage;
	private Button btnSendPushMessage;
	private Button btnSendPushMessageByDevice;
	private Button btnAddTagFilter;
	private Button btnRemoveTagFilter;
	private Button btnCleanTagFilter;
	private Button btnDeleteDevices;
	
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Any exception thrown while building the window or inside the event loop is printed, and
		// then main returns, which ends the program.
		try {
			Sample window = new Sample();
			window.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Open the window.
	 */
	public void open() {
		// getDefault creates the display on its first call, so the thread that runs open becomes
		// the UI thread and every listener below runs on it. A request that blocks therefore also
		// freezes the window until it returns.
		Display display = Display.getDefault();
		// Builds the shell and all its controls. The shell field is null before this call, and
		// open and layout below would fail without it.
		createContents();
		shlSampleForm.open();
		shlSampleForm.layout();
		// readAndDispatch returns false when no events are waiting, so the thread sleeps until the
		// next one. The loop ends once the user closes the shell and it is disposed.
		while (!shlSampleForm.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/**
	 * Create contents of the window.
	 */
	protected void createContents() {
		// The parent passed here is the field itself, which is still null on the first call, so
		// the shell is top level. The style bits give minimize, maximize, title and close but no
		// RESIZE, and every control below is placed with fixed pixel bounds instead of a layout.
		shlSampleForm = new Shell(shlSampleForm, SWT.MIN | SWT.MAX | SWT.TITLE | SWT.CLOSE);
		// The size is chosen to hold the controls below: the text area runs from x 188 to 805 and
		// down to y 490, inside 831 by 539.
		shlSampleForm.setSize(831, 539);
		shlSampleForm.setText("SAMPLE FORM");
		
		 // READ_ONLY is set in the style and setEditable(false) is also called, so the user can
		 // never type into the output area. WRAP together with both scroll bars lets long JSON
		 // values be read in full.
		 text = new Text(shlSampleForm, SWT.BORDER | SWT.READ_ONLY | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL);
		text.setEditable(false);
		// The button column sits at x 10 with width 172, ending at 182, so the text area starts 6
		// pixels to its right. Its bottom edge at y 490 lines up with the bottom of CLEAR ALL,
		// which is 442 plus 48.
		text.setBounds(188, 10, 617, 480);
		
		Button btnGetDevices = new Button(shlSampleForm, SWT.NONE);
		btnGetDevices.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {		
				// A new Credentials and CoreApi are built on every click, so changing the
				// ConfigClass values affects the next request without any other reset.
				Credentials cr = new Credentials(ConfigClass.Username, ConfigClass.Password);
				CoreApi ca = new CoreApi(ConfigClass.AppId,cr);				
				
				// The time zone is set through a static call before the request. Only this
				// handler, Get Apps and Get Push Messages By Device call it, and the last of these
				// passes "Europe/Rome".
				RalrarioUtil.SetTimeZone("Europe");
		
				
				try{
					// The map values are all Strings here, numbers and booleans included: Limit 10
					// with Offset 0 asks for the first ten records, and "True" is sent as text.
					HashMap<String, Object> map = new HashMap<String, Object>();
					
					map.put("DeviceType", "3");
					
					map.put("Limit", "10");
					map.put("Offset", "0");
					map.put("Expired", "True");
					
					Calendar c = Calendar.getInstance(); 
					c.set(2014, Calendar.JUNE, 6, 0, 0, 0);
					
					// A HashSet drops duplicate tags and keeps no fixed order, so the order of the
					// tags in the request can differ from the order of the add calls.
					Set<String> tags = new HashSet<String>();					
					tags.add("Libra");
					tags.add("Virgo");
					
					map.put("Tags", tags);
					
					// The call either returns an array, returns null (handled by the else branch)
					// or throws (handled by the catch blocks below).
					JSONArray al = ca.GetDevices(map);			
										
					// The header is appended only after the call returns, so a request that throws
					// leaves only the error line and no header.
					text.append("\r\nGet Devices \r\n");
														
					// An empty array prints only the header. In org.json, getJSONObject throws if
					// an element is not an object, and get throws if a key is missing, so one
					// malformed record stops the loop partway and the generic catch then appends
					// its message.
					if (al !=  null) {						
						for (int i = 0; i < al.length(); i++){														
					
							// Concatenating with a String calls toString on the value, so numbers,
							// booleans and JSON nulls all print as text.
							text.append(al.getJSONObject(i).get("DeviceId") +"\r\n");				
							text.append(al.getJSONObject(i).get("Expired") +"\r\n");
							text.append(al.getJSONObject(i).get("DeviceType")+"\r\n");
							// Created and Updated are read with getString and passed through
							// RalrarioUtil.ParseDate, and what ParseDate returns is printed.
							String created = al.getJSONObject(i).getString("Created");
							text.append(RalrarioUtil.ParseDate(created)+"\r\n");
							String updated = al.getJSONObject(i).getString("Updated");
							text.append(RalrarioUtil.ParseDate(updated)+"\r\n");				
							
						}																					
					} else {
						text.append("Error during request \r\n");
					}
										
				} catch (UnknownHostException httpe) {
					httpe.printStackTrace();
					text.append("Error during URL request: probably no connection or wrong URL \r\n");
				} catch (Exception ex) {
					ex.printStackTrace();
					text.append("Error during GetDevices \r\n");
				}
			}
		});
		btnGetDevices.setBounds(10, 10, 172, 25);
		btnGetDevices.setText("Get Devices");
		
		Button btnGetApps = new Button(shlSampleForm, SWT.NONE);
		btnGetApps.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Credentials cr = new Credentials(ConfigClass.Username, ConfigClass.Password);
				// Unlike the other handlers, this client is built with a null application id in
				// place of ConfigClass.AppId.
				CoreApi ca = new CoreApi(null,cr);								
							
				RalrarioUtil.SetTimeZone("Europe");										
								
				try {
					HashMap<String, Object> map = new HashMap<String, Object>();
										
					// Only paging is sent, so the reply is the first ten apps with no other
					// filter.
					map.put("Limit", "10");
					map.put("Offset", "0");
					
					JSONArray al = ca.GetApps(map);			
					
					
					text.append("\r\nGet Devices \r\n");
							
					if (al !=  null) {						
						for (int i = 0; i < al.length(); i++){														
					
							// Each app record must have all eight keys read below. If any is
							// missing, get throws and the remaining records are skipped.
							text.append(al.getJSONObject(i).get("Name") +"\r\n");				
							text.append(al.getJSONObject(i).get("AccessCode") +"\r\n");
							text.append(al.getJSONObject(i).get("EnableAPNS")+"\r\n");
							text.append(al.getJSONObject(i).get("EnableBPNS")+"\r\n");
							text.append(al.getJSONObject(i).get("EnableMPNS")+"\r\n");
							text.append(al.getJSONObject(i).get("EnableGCM")+"\r\n");
							String created = al.getJSONObject(i).getString("Created");
							text.append(RalrarioUtil.ParseDate(created)+"\r\n");
							String updated = al.getJSONObject(i).getString("Updated");
							text.append(RalrarioUtil.ParseDate(updated)+"\r\n");				
							
						}																					
					} else {
						text.append("Error during request \r\n");
					}									
				} catch (UnknownHostException httpe) {
					httpe.printStackTrace();
					text.append("Error during URL request: probably no connection or wrong URL \r\n");
				} catch (Exception ex) {
					ex.printStackTrace();
					text.append("Error during GetDevices \r\n");
				}									
			}
		});
		btnGetApps.setBounds(10, 41, 172, 25);
		btnGetApps.setText("Get Apps");
		
		//Example of tags get filter
		Button btnGetTags = new Button(shlSampleForm, SWT.NONE);
		btnGetTags.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Credentials cr = new Credentials(ConfigClass.Username, ConfigClass.Password);
				CoreApi ca = new CoreApi(ConfigClass.AppId,cr);				
				try {
					HashMap<String, Object> map = new HashMap<String, Object>();
					
					// ReturnHistory is the only parameter. It is sent as the string "True", like
					// the other flags.
					map.put("ReturnHistory", "True");
					
					JSONArray al = ca.GetAppTagFilters(map);			
										
					text.append("\r\nGet App Tags Filters \r\n");
											
					if (al !=  null) {						
						for (int i = 0; i < al.length(); i++){																
							// The elements are appended with get(i) rather than getJSONObject, so
							// plain strings or objects print the same way and none of them makes
							// the loop throw.
							text.append(al.get(i) +"\r\n");				
						}																					
					} else {
						text.append("Error during request \r\n");
					}					
				} catch (UnknownHostException httpe) {
					httpe.printStackTrace();
					text.append("Error during URL request: probably no connection or wrong URL \r\n");
				} catch (Exception ex) {
					ex.printStackTrace();
					text.append("Error during GetAppTagFilters \r\n");
				}
			}
		});
		btnGetTags.setBounds(10, 72, 172, 25);
		btnGetTags.setText("Get Tags");
		
		//---------------------------------------------
		//Event to get the push messages
		//---------------------------------------------
		btnGetPushMessages = new Button(shlSampleForm, SWT.NONE);
		btnGetPushMessages.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Credentials cr = new Credentials(ConfigClass.Username, ConfigClass.Password);
				CoreApi ca = new CoreApi(ConfigClass.AppId,cr);				
								
				try {
					HashMap<String, Object> map = new HashMap<String, Object>();
					
					// DeviceType is "1" here, while Get Devices sends "3".
					map.put("DeviceType", "1");
					
					map.put("Limit", "10");
					map.put("Offset", "0");
					map.put("IncludeParams", "True");
					
					Calendar c = Calendar.getInstance(); 
					// set leaves the millisecond field at its
					// value from getInstance, so the Date passed below carries the current
					// milliseconds.
					c.set(2014, Calendar.JUNE, 6, 0, 0, 0);
										
					// The map holds Objects, so this value is a java.util.Date rather than a
					// String, and other handlers put in Sets and nested HashMaps. Whatever CoreApi
					// does, it must take these mixed value types.
					map.put("LastPositionDate", c.getTime());
					map.put("LastPositionNumber", "1");
					
					Set<String> tags = new HashSet<String>();					
					tags.add("Libra");
					tags.add("Virgo");
					
					// The same two-tag set as Get Devices. The HashSet keeps no fixed order.
					map.put("Tags", tags);
					
					// Date, Limit, Offset, tags and DeviceType are all passed in this single map.
					JSONArray al = ca.GetPushMessages(map);
										
					text.append("\r\nGet Push Messages \r\n");
											
					if (al !=  null) {						
						for (int i = 0; i < al.length(); i++){														
					
							text.append(al.getJSONObject(i).get("PushMessageId") +"\r\n");				
							text.append(al.getJSONObject(i).get("Message")+"\r\n");
							String date = al.getJSONObject(i).getString("Date");
							text.append(RalrarioUtil.ParseDate(date)+"\r\n");					
							// Params has to be a nested JSON object with Param1 and Param2.
							// IncludeParams "True" is what asks for it, and if it is absent,
							// getJSONObject throws and the generic catch reports the error.
							text.append(al.getJSONObject(i).getJSONObject("Params").get("Param1") +"\r\n");
							text.append(al.getJSONObject(i).getJSONObject("Params").get("Param2") +"\r\n");					
							
						}																					
					} else {
						text.append("Error during request \r\n");
					}
					
					
				} catch (UnknownHostException httpe) {
					httpe.printStackTrace();
					text.append("Error during URL request: probably no connection or wrong URL \r\n");
				} catch (Exception ex) {
					ex.printStackTrace();
					text.append("Error during GetPushMessages \r\n");
				}
			}
		});
		btnGetPushMessages.setBounds(10, 103, 172, 25);
		btnGetPushMessages.setText("Get Push Messages");
				
		//---------------------------------------------
		//Event to get all the push messages
		//---------------------------------------------
		btnGetAllPushMessages = new Button(shlSampleForm, SWT.NONE);
		btnGetAllPushMessages.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Credentials cr = new Credentials(ConfigClass.Username, ConfigClass.Password);
				CoreApi ca = new CoreApi(ConfigClass.AppId,cr);				
				
				
				try {
					HashMap<String, Object> map = new HashMap<String, Object>();
					
					// No DeviceType, tags or date are given, so only paging and IncludeParams
					// shape this request.
					map.put("Limit", "10");
					map.put("Offset", "0");
					map.put("IncludeParams", "True");
					
					JSONArray al = ca.GetAllPushMessages(map);
					
					
					text.append("\r\nGet All Push Messages \r\n");
							
					if (al !=  null) {						
						for (int i = 0; i < al.length(); i++){														
					
							text.append(al.getJSONObject(i).get("PushMessageId") +"\r\n");				
							text.append(al.getJSONObject(i).get("Message")+"\r\n");
							// The four SentTo values are printed as is, in the same order as the
							// Enable flags in Get Apps.
							text.append(al.getJSONObject(i).get("SentToAPNS")+"\r\n");
							text.append(al.getJSONObject(i).get("SentToBPNS")+"\r\n");
							text.append(al.getJSONObject(i).get("SentToMPNS")+"\r\n");
							text.append(al.getJSONObject(i).get("SentToGCM")+"\r\n");
							
							
							String date = al.getJSONObject(i).getString("Date");
							text.append(RalrarioUtil.ParseDate(date)+"\r\n");					
							// As in Get Push Messages, each record must carry a Params object with
							// both keys, or the loop stops with the generic error.
							text.append(al.getJSONObject(i).getJSONObject("Params").get("Param1") +"\r\n");
							text.append(al.getJSONObject(i).getJSONObject("Params").get("Param2") +"\r\n");					
							
						}																					
					} else {
						text.append("Error during request \r\n");
					}
					
					
				} catch (UnknownHostException httpe) {
					httpe.printStackTrace();
					text.append("Error during URL request: probably no connection or wrong URL \r\n");
				} catch (Exception ex) {
					ex.printStackTrace();
					text.append("Error during GetPushMessages \r\n");
				}
			}
		});
		btnGetAllPushMessages.setBounds(10, 134, 172, 25);
		btnGetAllPushMessages.setText("Get All Push Messages");				
		
		//---------------------------------------------
		//Event to get push messages by a device details
		//---------------------------------------------
		btnGetPushMessagesByDevice = new Button(shlSampleForm, SWT.NONE);
		btnGetPushMessagesByDevice.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Credentials cr = new Credentials(ConfigClass.Username, ConfigClass.Password);
				CoreApi ca = new CoreApi(ConfigClass.AppId,cr);				
				
				// This time zone is set before the request. It differs from the "Europe" value
				// used by Get Devices and Get Apps.
				RalrarioUtil.SetTimeZone("Europe/Rome");
								
				try {
					HashMap<String, Object> map = new HashMap<String, Object>();
					
					//DeviceId of a registered device
					map.put("DeviceId", "jS0oE8PtHcVerde_7a6ff0f023039299");
					
					map.put("Limit", "10");
					map.put("Offset", "0");
					map.put("IncludeParams", "True");
					
					// The reply is read with the same record layout as Get Push Messages: id,
					// message, Date and the two Params entries.
					JSONArray al = ca.GetPushMessagesByDevice(map);
					
					
					text.append("\r\nGet Push Messages By Device \r\n");
							
					if (al !=  null) {						
						for (int i = 0; i < al.length(); i++){														
					
							text.append(al.getJSONObject(i).get("PushMessageId") +"\r\n");				
							text.append(al.getJSONObject(i).get("Message")+"\r\n");
							String date = al.getJSONObject(i).getString("Date");
							text.append(RalrarioUtil.ParseDate(date)+"\r\n");						
							text.append(al.getJSONObject(i).getJSONObject("Params").get("Param1") +"\r\n");
							text.append(al.getJSONObject(i).getJSONObject("Params").get("Param2") +"\r\n");					
							
						}																					
					} else {
						text.append("Error during request \r\n");
					}
					
					
				} catch (UnknownHostException httpe) {
					httpe.printStackTrace();
					text.append("Error during URL request: probably no connection or wrong URL \r\n");
				} catch (Exception ex) {
					ex.printStackTrace();
					text.append("Error during GetPushMessagesByDevice \r\n");
				}
			}
		});
		btnGetPushMessagesByDevice.setBounds(10, 165, 172, 25);
		btnGetPushMessagesByDevice.setText("Get Push Messages By Device");		
			
		
		//---------------------------------------------
		//Event to delete a push message
		//---------------------------------------------
		btnDeletePushMessage = new Button(shlSampleForm, SWT.NONE);
		btnDeletePushMessage.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Credentials cr = new Credentials(ConfigClass.Username, ConfigClass.Password);
				CoreApi ca = new CoreApi(ConfigClass.AppId,cr);				
				
				
				try {
					HashMap<String, Object> map = new HashMap<String, Object>();
					
					//use a PushMessageId you have (to see the PushMessageId you can call get push message methods)
					map.put("PushMessageId", "jS0oE8PtHcVerde_635381772129500000");
					
					// Single-item operations return one JSONObject rather than an array, and its
					// Error and Message fields are printed. A null reply goes to the else branch.
					JSONObject al = ca.DeletePushMessage(map);
					
					text.append("\r\nDelete Push Messages \r\n");
												
					if (al !=  null) {						
						// The reply's Error value is printed as is, so the text area shows both a
						// success and a failure reported in the body, and nothing else checks it.
						text.append(al.get("Error") +"\r\n");				
						text.append(al.get("Message") +"\r\n");												
					} else {
						text.append("Error during request \r\n");
					}
					
					
				} catch (UnknownHostException httpe) {
					httpe.printStackTrace();
					text.append("Error during URL request: probably no connection or wrong URL \r\n");
				} catch (Exception ex) {
					ex.printStackTrace();
					text.append("Error during DeletePushMessage \r\n");
				}
			}
		});
		btnDeletePushMessage.setBounds(10, 196, 172, 25);
		btnDeletePushMessage.setText("Delete Push Message");		
			
		//---------------------------------------------
		//Event to send push messages to the devices with a tag
		//---------------------------------------------
		btnSendPushMessage = new Button(shlSampleForm, SWT.NONE);
		btnSendPushMessage.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Credentials cr = new Credentials(ConfigClass.Username, ConfigClass.Password);
				CoreApi ca = new CoreApi(ConfigClass.AppId,cr);				
				
				try {
					HashMap<String, Object> map = new HashMap<String, Object>();
					
					//Push message
					map.put("Message", "Push message from java to all android Libra test");
					
					// Push is sent as the string "False". Its effect depends on CoreApi and the
					// service, not on anything in this class.
					map.put("Push", "False");
	
					//<Summary>
			        //Enable the send push message to iOS devices.
			        //</Summary>			
					map.put("SendIOS", "False");					
			       
					//<Summary>
					//Enable the send push message to Android devices.
					//</Summary>	
					map.put("SendAndroid", "False");					
			       
					//<Summary>
					//Enable the send push message to BlackBerry devices.
					//</Summary>	
					map.put("SendBB", "False");
					
					//<Summary>
					//Enable the send push message to Windows Phone devices.
					//</Summary>						
					map.put("SendWP", "True");					
					
					Calendar c = Calendar.getInstance(); 
					c.set(2014, Calendar.JUNE, 6, 0, 0, 0);
					
					Set<String> tags = new HashSet<String>();	
					tags.add("Libra");
					// The target is picked by a one-element tag set rather than by device ids.
					map.put("Tags", tags);
					
					// Params is a nested HashMap put into the outer map as one value, so CoreApi
					// receives a map inside a map.
					HashMap<String, Object> params = new HashMap<String, Object>();					
					params.put("Param1", "Param number 1");
					params.put("Param2", "https://www.facebook.com/SamplePage");
					params.put("Param3", "index.html");
					params.put("Param4", "122.45");
					//Example with special character
					params.put("Param5", "Special chars:  '%1234567890\"!\u00a3$%&/()=?^\u00e9\u00e8@#\u00b0\u00a7\u00f9-,'");
					
					map.put("Params", params);
				
					// The reply is printed the same way as Delete Push Message: Error, then
					// Message.
					JSONObject al = ca.SendPushMessage(map);														
															
					text.append("\r\nSend Push Messages \r\n");									
					
					if (al !=  null) {						
						text.append(al.get("Error") +"\r\n");				
						text.append(al.get("Message") +"\r\n");												
					} else {
						text.append("Error during request \r\n");
					}										
				} catch (UnknownHostException httpe) {
					httpe.printStackTrace();
					text.append("Error during URL request: probably no connection or wrong URL \r\n");
				} catch (Exception ex) {
					ex.printStackTrace();
					text.append("Error during SendPushMessages \r\n");
				}								
			}
		});
		btnSendPushMessage.setBounds(10, 227, 172, 25);
		btnSendPushMessage.setText("Send Push Message");	
		
		//---------------------------------------------
		//Event to send push messages to a set of device
		//---------------------------------------------
		btnSendPushMessageByDevice = new Button(shlSampleForm, SWT.NONE);
		btnSendPushMessageByDevice.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Credentials cr = new Credentials(ConfigClass.Username, ConfigClass.Password);
				CoreApi ca = new CoreApi(ConfigClass.AppId,cr);				
				
				try {
					
					HashMap<String, Object> map = new HashMap<String, Object>();
					
					//Push message
					map.put("Message", "Push message to android from java");
					
					//Badge value
					map.put("Badge", "2");
					
					map.put("Push", "False");
					
					//Sound
					map.put("Sound", "Default");
					
					// A Set of device ids is put under "Devices", and the message is sent to those
					// devices, with no tag filter.
					Set<String> devicetosend = new HashSet<String>();	
					devicetosend.add("jS0oE8PtHcVerde_7a6ff0f023039299");
					
					// The device set is passed as a collection rather than as a joined string.
					map.put("Devices", devicetosend);
					
					HashMap<String, Object> params = new HashMap<String, Object>();					
					params.put("Param1", "Param number 1");
					params.put("Param2", "https://www.facebook.com/SamplePage");
					params.put("Param3", "index.html");
					params.put("Param4", "122.45");
					//Example with special character
					params.put("Param5", "Special chars:  '%1234567890\"!\u00a3$%&/()=?^\u00e9\u00e8@#\u00b0\u00a7\u00f9-,'");
					
					map.put("Params", params);
									
					// The map is sent with Message, Badge, Push, Sound, Devices and Params all
					// set.
					JSONObject al = ca.SendPushMessageByDevice(map);
	
					text.append("\r\nSend Push Messages By Device \r\n");				
					
					if (al !=  null) {						
						text.append(al.get("Error") +"\r\n");				
						text.append(al.get("Message") +"\r\n");												
					} else {
						text.append("Error during request \r\n");
					}
				} catch (UnknownHostException httpe) {
					httpe.printStackTrace();
					text.append("Error during URL request: probably no connection or wrong URL \r\n");
				} catch (Exception ex) {
					ex.printStackTrace();
					text.append("Error during SendPushMessageByDevice \r\n");
				}				
			}
		});
		btnSendPushMessageByDevice.setBounds(10, 258, 172, 25);
		btnSendPushMessageByDevice.setText("Send Push Message By Device \r\n");
		
		//---------------------------------------------
		//Event to add the "Libra" filter to the device
		//---------------------------------------------
		btnAddTagFilter = new Button(shlSampleForm, SWT.NONE);
		btnAddTagFilter.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Credentials cr = new Credentials(ConfigClass.Username, ConfigClass.Password);
				CoreApi ca = new CoreApi(ConfigClass.AppId,cr);				
				
				try {
					HashMap<String, Object> map = new HashMap<String, Object>();
															
					// DeviceId and Tag are the only two keys, and Remove 'Libra' Filter sends the
					// same pair.
					map.put("DeviceId", "jS0oE8PtHcVerde_E57F63B1-E43F-48F0-8A08-149F7168A1DE");
					
					//Libra label
					map.put("Tag", "Libra");
					
					// The reply's Error and Message are printed below. Because the header is
					// appended only after this call returns, a request that throws shows only the
					// catch message.
					JSONObject al = ca.AddTagFilter(map);
									
					text.append("\r\nLibra filter add executed \r\n");	
															
					if (al !=  null) {						
						text.append(al.get("Error") +"\r\n");				
						text.append(al.get("Message") +"\r\n");																						
					} else {
						text.append("Error during request \r\n");
					}					
				} catch (UnknownHostException httpe) {
					httpe.printStackTrace();
					text.append("Error during URL request: probably no connection or wrong URL \r\n");
				} catch (Exception ex) {
					ex.printStackTrace();
					text.append("Error during AddTagFilter \r\n");
				}				
			}
		});
		btnAddTagFilter.setBounds(10, 289, 172, 25);
		btnAddTagFilter.setText("Add 'Libra' Filter \r\n");
		
		//---------------------------------------------
		//Event to remove the "Libra" filter from the device
		//---------------------------------------------
		btnRemoveTagFilter = new Button(shlSampleForm, SWT.NONE);
		btnRemoveTagFilter.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Credentials cr = new Credentials(ConfigClass.Username, ConfigClass.Password);
				CoreApi ca = new CoreApi(ConfigClass.AppId,cr);				
							
				try {
					HashMap<String, Object> map = new HashMap<String, Object>();
															
					// The same device and tag as Add 'Libra' Filter, so pressing the two buttons
					// in turn adds and then removes that one tag.
					map.put("DeviceId", "jS0oE8PtHcVerde_E57F63B1-E43F-48F0-8A08-149F7168A1DE");
					
					//Libra label
					map.put("Tag", "Libra");
					
					JSONObject al = ca.RemoveTagFilter(map);
									
					text.append("\r\nLibra filter remove executed \r\n");	
						
					if (al !=  null) {						
						text.append(al.get("Error") +"\r\n");				
						text.append(al.get("Message") +"\r\n");																						
					} else {
						text.append("Error during request \r\n");
					}
					
				} catch (UnknownHostException httpe) {
					httpe.printStackTrace();
					text.append("Error during URL request: probably no connection or wrong URL \r\n");
				} catch (Exception ex) {
					ex.printStackTrace();
					text.append("Error during RemoveTagFilter \r\n");
				}
			}
		});
		btnRemoveTagFilter.setBounds(10, 320, 172, 25);
		btnRemoveTagFilter.setText("Remove 'Libra' Filter \r\n");
		
		//---------------------------------------------
		//Event to clean all the device filter tags
		//---------------------------------------------
		btnCleanTagFilter = new Button(shlSampleForm, SWT.NONE);
		btnCleanTagFilter.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Credentials cr = new Credentials(ConfigClass.Username, ConfigClass.Password);
				CoreApi ca = new CoreApi(ConfigClass.AppId,cr);				
							
				try {
					HashMap<String, Object> map = new HashMap<String, Object>();
															
					// Only DeviceId is sent, with no Tag key, because this call clears all of the
					// device's tags.
					map.put("DeviceId", "jS0oE8PtHcVerde_E57F63B1-E43F-48F0-8A08-149F7168A1DE");
										
					// The reply has the same Error and Message shape as the other single-object
					// calls.
					JSONObject al = ca.CleanTagFilter(map);
									
					text.append("\r\nDevice filter clean executed\r\n");	
						
					if (al !=  null) {						
						text.append(al.get("Error") +"\r\n");				
						text.append(al.get("Message") +"\r\n");																						
					} else {
						text.append("Error during request \r\n");
					}					
				} catch (UnknownHostException httpe) {
					httpe.printStackTrace();
					text.append("Error during URL request: probably no connection or wrong URL \r\n");
				} catch (Exception ex) {
					ex.printStackTrace();
					text.append("Error during CleanTagFilter \r\n");
				}				
			}
		});
		btnCleanTagFilter.setBounds(10, 351, 172, 25);
		btnCleanTagFilter.setText("Clean all Filter \r\n");
		
		//---------------------------------------------
		//Event to delete devices
		//---------------------------------------------
		btnDeleteDevices = new Button(shlSampleForm, SWT.NONE);
		btnDeleteDevices.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Credentials cr = new Credentials(ConfigClass.Username, ConfigClass.Password);
				CoreApi ca = new CoreApi(ConfigClass.AppId,cr);				
								
				try {
					HashMap<String, Object> map = new HashMap<String, Object>();
															
					// Three ids go into the set, and they are removed in a single request.
					Set<String> devicetodelete = new HashSet<String>();	
					devicetodelete.add("jS0oE8PtHcVerde_05CD0C12-35A7-4123-8E9F-AA74FF418A18");
					devicetodelete.add("jS0oE8PtHcVerde_0FDFED66-3CD6-4208-BAA1-90968D1AFA01");
					devicetodelete.add("jS0oE8PtHcVerde_7a6ff0f023039299");
					
					map.put("Devices", devicetodelete);
										
					// The reply is a single JSONObject with Error, Message and a StringParam1
					// field.
					JSONObject al = ca.DeleteDevices(map);
									
					text.append("\r\nDevice filter clean executed\r\n");	
													
					if (al !=  null) {						
						text.append(al.get("Error") +"\r\n");				
						text.append(al.get("Message") +"\r\n");	
						// StringParam1 is printed as the number of devices deleted. If the key is
						// missing, get throws and the generic catch appends its line after the two
						// lines already printed.
						text.append("Deleted "+ al.get("StringParam1") +" devices\r\n");
					} else {
						text.append("Error during request \r\n");
					}
					
				} catch (UnknownHostException httpe) {
					httpe.printStackTrace();
					text.append("Error during URL request: probably no connection or wrong URL \r\n");
				} catch (Exception ex) {
					ex.printStackTrace();
					text.append("Error during CleanTagFilter \r\n");
				}								
			}
		});
		btnDeleteDevices.setBounds(10, 382, 172, 25);
		btnDeleteDevices.setText("Delete Devices \r\n");
		
		//---------------------------------------------
		//Event to clean the textedit window
		//---------------------------------------------
		Button btnClear = new Button(shlSampleForm, SWT.NONE);	
		btnClear.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Setting empty text throws away all output accumulated so far. No request is
				// made.
				text.setText("");
			}
		});
		// This button sits apart at y 442 and is 48 pixels tall, taller than the 25-pixel buttons
		// above it.
		btnClear.setBounds(10, 442, 172, 48);
		btnClear.setText("CLEAR ALL");

	}
}
