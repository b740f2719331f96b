/*
 * Reads framed bytes from a shared queue on a pooled thread, checks each frame, and decodes its
 * payload into a RealtimeSignal that is posted to a Handler. The loop in runnable finds a frame,
 * stores its command in COMMAND and its payload in cache, and then calls AnalyticalSignal.
 * AnalyticalSignal reads fields at fixed payload offsets and passes the status bits to
 * getDetailSignal. getDetailSignal maps bit positions looked up through IPCSignalDAL to lamp,
 * pedal and gear flags, and compares them with _preSingal, the previous decoded frame.
 * startAnalysis must set isStart before run is called, or the loop ends at once.
 */
package com.selronex.unitl.signal;

import android.os.Handler;
import android.os.Message;

import com.selronex.common.ApplicationCache;
import com.selronex.common.Parameter;
import com.selronex.dao.IPCSignalDAL;
import com.selronex.entity.signal.RealtimeSignal;
import com.selronex.entity.signal.StatusReversal;
import com.selronex.enums.COMMAND_TYPE;
import com.selronex.enums.EQUIPMENT_MODE;
import com.selronex.enums.LIGHT_TYPE;
import com.selronex.enums.SINGAL_TYPE;
import com.selronex.eventargs.SignalEventArgs;
import com.selronex.listener.ISignalAnalysis;
import com.selronex.unitl.DateUnitl;
import com.selronex.unitl.FormatUnitl;
import com.selronex.unitl.HexUnitl;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Decoder for one device mode; every decoded signal is tagged EQUIPMENT_MODE.CB.
 */
public class CBAnalysis implements ISignalAnalysis {

	private final int STX = 0x2A;  //frame start '*'
	/**
	 * Loop condition of the reader; clearing it stops the loop only once the current blocking take
	 * has returned.
	 */
	private boolean isStart = false;
	private RealtimeSignal _signal = null;  //current signal
	/**
	 * Still holds the previous frame while getDetailSignal runs, because it is reassigned only
	 * after that call returns; it is null until the first frame has been decoded.
	 */
	private RealtimeSignal _preSingal = null;  //previous signal
	/**
	 * Gives the bit position of each SINGAL_TYPE inside the status bit string.
	 */
	private IPCSignalDAL _Helper = null;
	private int GearStableTimes = 0; //consecutive readings with the same computed gear
	private int _PreGear = -2; //previously computed gear, -2 when unset
	/**
	 * Last gear candidate from the speed ratio, kept between frames by the ratio branch.
	 */
	private int gears = 0;
	/**
	 * Receives one message per decoded frame.
	 */
	private Handler ReaderHandler;
	
	/**
	 * Producer side of the byte stream; the reader blocks on take until a byte arrives.
	 */
	private LinkedBlockingQueue<Byte> Buffer= null;
	public CBAnalysis(LinkedBlockingQueue<Byte> buffer,Handler handler)
	{
		Buffer = buffer;
		this.ReaderHandler = handler;
		// Looks up the DAL singleton once, with the application context held in ApplicationCache.
		if (_Helper == null)
			_Helper = IPCSignalDAL.getSingleton(ApplicationCache.Context);

	}
	
	@Override
	public void startAnalysis() {
		// Must run before run(), since the reader loop checks this flag before its first pass.
		isStart = true;

	}
	@Override
	public void stopAnalysis() {
		isStart=false;
	}
	@Override
	public void setInputStream(InputStream inputStream) {
		
	}
	@Override
	public void setOutputStream(OutputStream outputStream) {

	}
	
	
	/**
	 * Payload of the last checked frame, written by the reader and read by AnalyticalSignal.
	 */
	private byte[] cache;
	/**
	 * Command of the frame being read; AnalyticalSignal copies it into the signal it builds.
	 */
	private COMMAND_TYPE COMMAND;
	private final int ETX=0x23;//frame end '#'

	public void run()
	{
		// Starts the reader loop on the shared thread pool and returns at once.
		ApplicationCache.cacheThreadPool.execute(runnable);
	}
	
	// Frame: STX, command, 2-byte length (low byte first), payload, 2-byte checksum, ETX
	public Runnable runnable = new Runnable() {
        public void run() {
			while (isStart) {
				try {
					// Bytes are dropped one at a time until a start byte appears, so the reader
					// resynchronises on the next frame after any bad data.
					if (STX==Buffer.take())
					{
						int crcValue=0;
						byte[] commandCache=new byte[1];
						commandCache[0]=Buffer.take();
						// The checksum is a running sum of the unsigned values of the command,
						// length and payload bytes.
						crcValue+=commandCache[0]&0xff;
						// The command byte is turned into hex text and read back in base 16,
						// giving its unsigned value for COMMAND_TYPE.forValue.
						COMMAND=COMMAND_TYPE.forValue(Integer.parseInt(HexUnitl.bytes2HexString(commandCache), 16));
						commandCache=new byte[2];
						commandCache[0]=Buffer.take();
						commandCache[1]=Buffer.take();
						crcValue+=commandCache[0]&0xff;
						crcValue+=commandCache[1]&0xff;
						// For example, length bytes 0x33 and 0x00 give 51 + 0 * 256 = 51 payload
						// bytes.
						int packLength=commandCache[0] + commandCache[1] * 256;
						// Decoding reads payload offsets 0 through 50, so a payload shorter than
						// 51 bytes makes System.arraycopy throw and the frame is dropped.
						byte[] signalCacheBytes = new byte[packLength];
						cache = signalCacheBytes;
						for (int i = 0; i < packLength; i++) {
							signalCacheBytes[i] = Buffer.take();
							crcValue+=signalCacheBytes[i]&0xff;
						}
						commandCache = new byte[2];
	                	commandCache[0] = Buffer.take();
	                	commandCache[1] = Buffer.take();
	                	// The two trailing bytes must equal the byte sum built above, or the frame
	                	// is skipped.
	                	int crc16 = HexUnitl.convertToInt16(commandCache);
	                	
	                	
	                	// On a checksum mismatch the end byte is not consumed, and scanning
	                	// resumes with the next byte in the queue.
	                	if (crc16 == crcValue) {
				    		if ( ETX == Buffer.take()) {
				    			// Only a frame whose checksum matches and whose end byte follows
				    			// is decoded.
				    			AnalyticalSignal(cache);
				    		}
				    	}
					}
				}catch (Exception ex) {
				}
			}
        }
	};
	
	
	/**
	 * Builds a new RealtimeSignal from the payload by reading fixed-width fields in order,
	 * advancing position after each one, and then posts it to ReaderHandler with what = 1.
	 */
	private void AnalyticalSignal(byte[] valuesCacheBytes) throws Exception{
		
		_signal = new RealtimeSignal();
		_signal.Command=COMMAND;
		short position = 0;   //read offset in the payload
		byte[] bt = new byte[6]; //6 bytes [0..5] GPS time
		
		System.arraycopy(valuesCacheBytes,position, bt,0,bt.length);
		// The time bytes are parsed from their hex text by DateUnitl.toData and then moved forward
		// eight hours.
		_signal.GpsDate = DateUnitl.addHours(DateUnitl.toData(HexUnitl.bytes2HexString(bt)),+8);
		position += bt.length;
		
		bt = new byte[1];  //1 byte [6] GPS state
		System.arraycopy(valuesCacheBytes,position, bt,0,bt.length);
		_signal.GpsState = bt[0]==0x01 ? true:false;
		position += bt.length;
		
		bt = new byte[4];  //4 bytes [7..10] latitude
		System.arraycopy(valuesCacheBytes,position, bt,0,bt.length);
		// A 4-byte field gives 8 hex digits, so gpsCorrect takes 2 degree digits.
		_signal.Latitude =  gpsCorrect(HexUnitl.bytes2HexString(bt));
		position += bt.length;
		
		bt = new byte[1];  //1 byte [11]
		System.arraycopy(valuesCacheBytes,position, bt,0,bt.length);
		// The byte's hex text with a 0 appended is read as decimal, so text 12 gives 120.
		_signal.MS=Integer.parseInt(HexUnitl.bytes2HexString(bt)+"0");
		position += bt.length;
		
		bt = new byte[5];  //5 bytes [12..16] longitude
		System.arraycopy(valuesCacheBytes,position, bt,0,bt.length);
		// The 5-byte field gives more than 8 hex digits, so gpsCorrect takes 4 degree digits.
		_signal.Longitude =gpsCorrect(HexUnitl.bytes2HexString(bt));
		position += bt.length;
		
		
		bt = new byte[1];  //1 byte [17] longitude hemisphere
		System.arraycopy(valuesCacheBytes,position, bt,0,bt.length);
		// The raw byte is taken as a character in the platform charset.
		_signal.LongitudeH = (new String(bt)).toCharArray()[0];
		position += bt.length;
		
		bt = new byte[1];  //1 byte [18] speed
		System.arraycopy(valuesCacheBytes,position, bt,0,bt.length);
		// Read as an unsigned value from the hex text.
		_signal.Speed = Integer.parseInt(HexUnitl.bytes2HexString(bt),16);
		position += bt.length;
		
		bt = new byte[2];  //2 bytes [19..20] engine speed
		System.arraycopy(valuesCacheBytes,position, bt,0,bt.length);
		_signal.EngineSpeed = Integer.parseInt(HexUnitl.bytes2HexString(bt),16);
		position += bt.length;
		
		
		bt = new byte[2];  //2 bytes [21..22] GPS direction
		System.arraycopy(valuesCacheBytes,position, bt,0,bt.length);
		// The hex text is read as decimal digits, then divided by 10 and rounded to one place, so
		// text 1234 gives 123.4.
		_signal.GpsDirection =FormatUnitl.toDouble(Double.parseDouble(HexUnitl.bytes2HexString(bt))/10, 1);
		position += bt.length;
		
		bt = new byte[2];  //2 bytes [23..24] angle
		System.arraycopy(valuesCacheBytes,position, bt,0,bt.length);
		// The value is divided by 100 and shifted down by 180, so 0x4650 = 18000 gives 0.0.
		_signal.AngleNow =FormatUnitl.toDouble(Integer.parseInt(HexUnitl.bytes2HexString(bt),16)/100.0-180,6);
		position += bt.length;
		
		bt = new byte[4];  //4 bytes [25..28] total mileage
		System.arraycopy(valuesCacheBytes,position, bt,0,bt.length);
		_signal.Mileage =Integer.parseInt(HexUnitl.bytes2HexString(bt), 16);
		position += bt.length;
		
		bt = new byte[2];  //2 bytes [29..30] distance
		System.arraycopy(valuesCacheBytes,position, bt,0,bt.length);
		_signal.SliponDistance =Integer.parseInt(HexUnitl.bytes2HexString(bt), 16);
		position += bt.length;
		
		bt = new byte[5]; //5*8 bits [31..35] IPC status
		System.arraycopy(valuesCacheBytes,position, bt,0,bt.length);
		String signalSource="";
		// The five status bytes become one string of binary digits; getIPCSignal indexes into it.
		for(int i=0;i<bt.length;i++)
		{
			signalSource+=HexUnitl.hexString2binaryString( HexUnitl.bytes2HexString(new byte[]{bt[i]}));
		}
		// Runs before _preSingal is reassigned below, so change detection compares against the
		// previous frame.
		getDetailSignal(signalSource, _signal);
		position += bt.length;
		
		bt = new byte[2];  //2 bytes [36..37]
		System.arraycopy(valuesCacheBytes,position, bt,0,bt.length);
		_signal.SurplusTime =Integer.parseInt(HexUnitl.bytes2HexString(bt), 16);
		position += bt.length;

		bt = new byte[1];  //1 byte [38]
		System.arraycopy(valuesCacheBytes,position, bt,0,bt.length);
		_signal.Unlock = bt[0]==0x01 ? true:false;
		position += bt.length;
		
		bt = new byte[12];  //12 bytes [39..50] terminal number
		System.arraycopy(valuesCacheBytes,position, bt,0,bt.length);
		_signal.TerminalNo =  HexUnitl.bytes2HexString(bt);

		// A zero coordinate is replaced with fixed default values.
		if(_signal.Longitude==0.0)
		{
			_signal.Longitude=104.1245;
		}
		if(_signal.Latitude==0.0)
		{
			_signal.Latitude=35.09875;
		}
		_signal.Type = EQUIPMENT_MODE.CB;

		// Set only after getDetailSignal returns, so the next frame can compare against this one.
		_preSingal=_signal;
		
		SignalEventArgs arg = new SignalEventArgs();
		arg.RTSingal = _signal;
		Message message = new Message();
		message.what = 1;
		message.obj = arg;
		// The message is delivered on the Handler's own thread, not on the reader thread.
		this.ReaderHandler.sendMessage(message);
	}
	
    /**
     * Sets every status flag, the gear and the light lists on _signal, the same object that the
     * only caller passes as signal. Each flag is read from its bit, then inverted when sr.IsTrue
     * is set after the lookup.
     */
    private void getDetailSignal(String str,RealtimeSignal signal)
    {
    	boolean ipcReversal = false;
		StatusReversal sr = null;
		char[] bits = str.toCharArray();
		// Keeps the raw bits on the signal along with the decoded flags.
		_signal.PrimitiveStatus = bits;
		
		sr = new StatusReversal(false);
		_signal.WidthLight = this.getIPCSignal(bits, SINGAL_TYPE.WIDTH_LIGHT, sr)	? true : false;
		ipcReversal = sr.IsTrue;
		_signal.WidthLight = ipcReversal ? !_signal.WidthLight:_signal.WidthLight;
		
		sr = new StatusReversal(false);
		_signal.NearLight = this.getIPCSignal(bits, SINGAL_TYPE.NEAR_LIGHT, sr) ? true : false;
		ipcReversal = sr.IsTrue;
		_signal.NearLight = ipcReversal?!_signal.NearLight:_signal.NearLight;
		
		sr = new StatusReversal(false);
		_signal.HighBeam = this.getIPCSignal(bits, SINGAL_TYPE.HIGH_BEAM, sr) ? true  : false;
		ipcReversal = sr.IsTrue;
		_signal.HighBeam = ipcReversal ? !_signal.HighBeam:_signal.HighBeam;
		
		
		// The decoded near-light bit is replaced: near light is reported on exactly when the width
		// light is on and the high beam is off.
		_signal.NearLight = _signal.WidthLight==true && _signal.HighBeam==false;
		
		sr = new StatusReversal(false);
		_signal.FogLamps = this.getIPCSignal(bits, SINGAL_TYPE.FOGLAMP, sr) ? true  : false;
		ipcReversal = sr.IsTrue;
		_signal.FogLamps = ipcReversal ? !_signal.FogLamps:_signal.FogLamps;
		// Fog lamps are always reported off, whatever the bit and the reversal say.
		_signal.FogLamps = false;
		
		sr = new StatusReversal(false);
		_signal.TurnLeft  = this.getIPCSignal(bits, SINGAL_TYPE.TURN_LEFT, sr) ? true : false;
		ipcReversal = sr.IsTrue;
		_signal.TurnLeft = ipcReversal ?!_signal.TurnLeft :_signal.TurnLeft ;
		
		sr = new StatusReversal(false);
		_signal.TurnRight = this.getIPCSignal(bits, SINGAL_TYPE.TURN_RIGHT, sr)  ? true  : false;
		ipcReversal = sr.IsTrue;
		_signal.TurnRight = ipcReversal?!_signal.TurnRight : _signal.TurnRight;
		
		sr = new StatusReversal(false);
	    _signal.BackCar = this.getIPCSignal(bits, SINGAL_TYPE.BACKCAR, sr) ? true : false;
        ipcReversal = sr.IsTrue;
        _signal.BackCar = ipcReversal ? !_signal.BackCar :_signal.BackCar ;

        sr = new StatusReversal(false);
	    _signal.AccOpen = this.getIPCSignal(bits, SINGAL_TYPE.ACC, sr)  ? true  : false;
        ipcReversal = sr.IsTrue;
        _signal.AccOpen = ipcReversal ? !_signal.AccOpen :_signal.AccOpen;
		
        sr = new StatusReversal(false);
		_signal.OpenFire   = this.getIPCSignal(bits, SINGAL_TYPE.ENGINE_START, sr) ? true : false;
		ipcReversal = sr.IsTrue;
		_signal.OpenFire = ipcReversal ?!_signal.OpenFire : _signal.OpenFire;
		
		sr = new StatusReversal(false);
		_signal.OnOff  = this.getIPCSignal(bits, SINGAL_TYPE.ONOFF_STATE, sr) ? true : false;
		ipcReversal = sr.IsTrue;
		_signal.OnOff = ipcReversal ? !_signal.OnOff : _signal.OnOff;
		
		sr = new StatusReversal(false);
		_signal.BrakePedal = this.getIPCSignal(bits, SINGAL_TYPE.BRAKE_PEDAL, sr) ? true : false;
		ipcReversal = sr.IsTrue;
		_signal.BrakePedal = ipcReversal ? !_signal.BrakePedal :  _signal.BrakePedal;
		
		sr = new StatusReversal(false);
		_signal.AcceleratorPedal = this.getIPCSignal(bits, SINGAL_TYPE.ACCELERATORPEDAL, sr) ?  true : false;
		ipcReversal = sr.IsTrue;
		_signal.AcceleratorPedal = ipcReversal? !_signal.AcceleratorPedal : _signal.AcceleratorPedal;
		
		sr = new StatusReversal(false);
		_signal.Handbrake = this.getIPCSignal(bits, SINGAL_TYPE.HANDBRAKE, sr)   ? true  : false;
		ipcReversal = sr.IsTrue;
		_signal.Handbrake = ipcReversal?!_signal.Handbrake :_signal.Handbrake;
		
		sr = new StatusReversal(false);
		_signal.SeatBelt = this.getIPCSignal(bits, SINGAL_TYPE.SEAT_BELT, sr) ? true : false;
		ipcReversal = sr.IsTrue;
		_signal.SeatBelt = ipcReversal? !_signal.SeatBelt :_signal.SeatBelt;
		
		sr = new StatusReversal(false);
		_signal.DoorClosed = this.getIPCSignal(bits, SINGAL_TYPE.DOOR_CLOSE,sr) ? true  : false;
		ipcReversal = sr.IsTrue;
		_signal.DoorClosed = ipcReversal ? !_signal.DoorClosed : _signal.DoorClosed;

		sr = new StatusReversal(false);
		_signal.Speaker =  this.getIPCSignal(bits, SINGAL_TYPE.SPEAKER, sr)  ? true   : false;
		ipcReversal = sr.IsTrue;
		_signal.Speaker = ipcReversal ? !_signal.Speaker:_signal.Speaker;

		sr = new StatusReversal(false);
		_signal.AfterHead  = this.getIPCSignal(bits, SINGAL_TYPE.AFTERHEAD, sr) ? true : false;
		ipcReversal = sr.IsTrue;
		_signal.AfterHead = ipcReversal?!_signal.AfterHead :_signal.AfterHead;
		
		sr = new StatusReversal(false);
		_signal.AfterTail  = this.getIPCSignal(bits, SINGAL_TYPE.AFTRTTAIL, sr) ? true : false;
		ipcReversal = sr.IsTrue;
		_signal.AfterTail = ipcReversal?!_signal.AfterTail:_signal.AfterTail;
		
		sr = new StatusReversal(false);
		_signal.LeaveDriveCab  = this.getIPCSignal(bits, SINGAL_TYPE.LEAVEDRIVERCAB, sr) ? true  : false;
		ipcReversal = sr.IsTrue;
		_signal.LeaveDriveCab = ipcReversal? !_signal.LeaveDriveCab  : _signal.LeaveDriveCab;
		
		sr = new StatusReversal(false);
		_signal.LeftMirror  = this.getIPCSignal(bits, SINGAL_TYPE.LEFTMIRROR, sr) ? true  : false;
		ipcReversal = sr.IsTrue;
		_signal.LeftMirror = ipcReversal?!_signal.LeftMirror  :_signal.LeftMirror;
		
		sr = new StatusReversal(false);
		_signal.RightMirror  = this.getIPCSignal(bits, SINGAL_TYPE.RIGHTMIRROR, sr)  ? true : false;
		ipcReversal = sr.IsTrue;
		_signal.RightMirror = ipcReversal?!_signal.RightMirror:_signal.RightMirror;
		
		sr = new StatusReversal(false);
		_signal.AdjustSeat  = this.getIPCSignal(bits, SINGAL_TYPE.ADJUSTSEAT, sr)  ? true   : false;
		ipcReversal = sr.IsTrue;
		_signal.AdjustSeat = ipcReversal?!_signal.AdjustSeat :_signal.AdjustSeat;
		
		sr = new StatusReversal(false);
		_signal.SlipCar   = this.getIPCSignal(bits, SINGAL_TYPE.SLIPCAR, sr) ? true  : false;
		ipcReversal = sr.IsTrue;
		_signal.SlipCar = ipcReversal?!_signal.SlipCar:_signal.SlipCar;
		
		 sr = new StatusReversal(false);
		
        boolean neutral  = this.getIPCSignal(bits,SINGAL_TYPE.GEARS_NEUTRAL, sr) ? true : false;
        ipcReversal = sr.IsTrue;
        // Neutral comes from its own bit here; gear type 2 below overwrites it from two track
        // bits.
        _signal.IsNeutral = ipcReversal ? !neutral : neutral;
	    
		DecimalFormat df = new DecimalFormat("######0.00");

		if (_signal.Speed > 0 && _signal.EngineSpeed > 0) {
			// Computed only when both speeds are positive, which avoids division by zero; for
			// example 1800 / 6 * 0.1 = 30.00.
			_signal.GearsRadio = Double.parseDouble(df.format((_signal.EngineSpeed / (double) _signal.Speed) * 0.1));
		}

		// GearType selects how the gear is derived: 1 and 2 from track bits, 0 from the speed
		// ratio, and any other value leaves Gears unset.
		switch (Parameter.GetInstance().getValue("GearType",0)) {
            case 1://gear from inductor tracks
                // In this branch the reversal flags are ignored, and each bit is used as read.
                String A1 = String.valueOf(this.getIPCSignal(bits, SINGAL_TYPE.GEARS_TRACK_A1,(sr = new StatusReversal(false))));
                String A2 = String.valueOf(this.getIPCSignal(bits, SINGAL_TYPE.GEARS_TRACK_A2,(sr = new StatusReversal(false))));
                String A3 = String.valueOf(this.getIPCSignal(bits, SINGAL_TYPE.GEARS_TRACK_A3,(sr = new StatusReversal(false))));

                String B1 = String.valueOf(this.getIPCSignal(bits, SINGAL_TYPE.GEARS_TRACK_B1,(sr = new StatusReversal(false))));

                // For example A1 true with the rest false gives 1000, which is gear 1; a pattern
                // not listed leaves Gears unassigned.
                String InductorGearstate = (A1 + A2 + A3 + B1).replaceAll("true", "1").replaceAll("false", "0");

                if (InductorGearstate.equals("0000"))
                    _signal.Gears = 0;
                else if (InductorGearstate.equals("1000"))
                    _signal.Gears = 1;
                else if (InductorGearstate.equals("0100"))
                    _signal.Gears = 2;
                else if (InductorGearstate.equals("0010"))
                    _signal.Gears = 3;
                else if (InductorGearstate.equals("0001"))
                    _signal.Gears = 4;
                else if (InductorGearstate.equals("1001"))
                    _signal.Gears = 5;
                else if (InductorGearstate.equals("1111"))
                    _signal.Gears = -1;

                break;
            case 2:

                String IA1=String.valueOf(this.getIPCSignal(bits, SINGAL_TYPE.GEARS_TRACK_A1,sr = new StatusReversal(false)));
                // When the reversal flag is set, the bit is turned directly into an inverted
                // digit; otherwise the text stays true or false and is mapped to 1 or 0 below.
                if (sr.IsTrue) {
                    if (IA1.equals("true")) {
                        IA1 = "0";
                    }
                    else {
                        IA1 = "1";
                    }
                }

                String IA2 = String.valueOf(this.getIPCSignal(bits, SINGAL_TYPE.GEARS_TRACK_A2,sr = new StatusReversal(false)));
                if (sr.IsTrue) {
                    if (IA2.equals("true")) {
                        IA2 = "0";
                    }
                    else {
                        IA2 = "1";
                    }
                }

                String IA3 = String.valueOf(this.getIPCSignal(bits, SINGAL_TYPE.GEARS_TRACK_A3,sr = new StatusReversal(false)));
                if (sr.IsTrue) {
                    if (IA3.equals("true")) {
                        IA3 = "0";
                    }
                    else {
                        IA3 = "1";
                    }
                }

                String IB1 = String.valueOf(this.getIPCSignal(bits, SINGAL_TYPE.GEARS_TRACK_B1,sr = new StatusReversal(false)));

                if (sr.IsTrue) {
                    if (IB1.equals("true")) {
                        IB1 = "0";
                    }
                    else {
                        IB1 = "1";
                    }
                }

                String IB2 = String.valueOf(this.getIPCSignal(bits, SINGAL_TYPE.GEARS_TRACK_B2,sr = new StatusReversal(false)));
                if (sr.IsTrue) {
                    if (IB2.equals("true")) {
                        IB2 = "0";
                    }
                    else {
                        IB2="1";
                    }
                }

                String IB3 = String.valueOf(this.getIPCSignal(bits, SINGAL_TYPE.GEARS_TRACK_B3,sr = new StatusReversal(false)));
                if (sr.IsTrue) {
                    if (IB3.equals("true")) {
                        IB3 = "0";
                    }
                    else {
                        IB3 = "1";
                    }
                }

                // Six digits in order A1 A2 A3 B1 B2 B3; for example 010001 is gear 4, and any
                // pattern not listed gives 0.
                String InductorGearstate1 = (IA1 + IA2 + IA3 + IB1 + IB2 + IB3);
                InductorGearstate1 = InductorGearstate1.replaceAll("true", "1").replaceAll("false", "0");
                // Neutral is true only when both IA2 and IB2 read as 1 or true, for example true
                // and 1 gives 11.
                _signal.IsNeutral = (IA2 + IB2).replaceAll("true", "1").equals("11");
                if (InductorGearstate1.equals("100100"))
                    _signal.Gears = 1;
                else if (InductorGearstate1.equals("100001"))
                    _signal.Gears = 2;
                else if (InductorGearstate1.equals("010100"))
                    _signal.Gears = 3;
                else if (InductorGearstate1.equals("010001"))
                    _signal.Gears = 4;
                else if (InductorGearstate1.equals("001100"))
                    _signal.Gears = 5;
                else if (InductorGearstate1.equals("100010"))
                    _signal.Gears = 6;
                else if (InductorGearstate1.equals("010010"))
                    _signal.Gears = 7;
                else if (InductorGearstate1.equals("001010"))
                    _signal.Gears = 8;
                else
                    _signal.Gears = 0;

                break;
            case 0:
                //gear from the engine speed / speed ratio
                if (_signal.OnOff && _signal.Speed > 0) {
                    // Ranges are checked in order and between is inclusive, so a ratio of 7.8
                    // gives gear 4 before gear 5 is tried.
                    if (this.between(_signal.GearsRadio, Parameter.GetInstance().getValue("GearMinValue1",28.0), Parameter.GetInstance().getValue("GearMaxValue1",39.0))) {
                        gears = 1;
                    }
                    else if (this.between(_signal.GearsRadio, Parameter.GetInstance().getValue("GearMinValue2",15.0), Parameter.GetInstance().getValue("GearMaxValue2",20.0))) {
                        gears = 2;
                    }
                    else if (this.between(_signal.GearsRadio, Parameter.GetInstance().getValue("GearMinValue3",10.0), Parameter.GetInstance().getValue("GearMaxValue3",12.0))) {
                        gears = 3;
                    }
                    else if (this.between(_signal.GearsRadio, Parameter.GetInstance().getValue("GearMinValue4",7.8), Parameter.GetInstance().getValue("GearMaxValue4",9.0))) {
                        gears = 4;
                    }
                    else if (this.between(_signal.GearsRadio, Parameter.GetInstance().getValue("GearMinValue5",6.0), Parameter.GetInstance().getValue("GearMaxValue5",7.8))) {
                        gears = 5;
                    }
                    else {
                        gears = 0;
                    }

                    // On the first ratio reading after a reset, the previous gear is seeded so the
                    // first match counts as stable.
                    if (_PreGear == -2) {
                        _PreGear = gears;
                    }

                    if (gears == 0) {
                        _signal.Gears = 0;
                        GearStableTimes = 0;
                    }
                    else {
                        if (_PreGear != gears) {
                            GearStableTimes = 0;
                        }
                        else {
                            ++GearStableTimes;
                        }

                        // A gear is reported only after repeated agreement: three frames in the
                        // same range count 1, 2 and 3, and the third sets Gears; until then Gears
                        // stays unassigned in this branch.
                        if (GearStableTimes >= Parameter.GetInstance().getValue("GearsStableTimes",3)) {
                            _signal.Gears = gears;
                        }
                    }
                    _PreGear = gears;
                }
                else {
                    _signal.Gears = 0;
                    GearStableTimes = 0;
                    _PreGear = -2;
                }
                break;
            default:
                break;
        }
		
		
		//engine start: above idling speed after a reading with the engine stopped
        if (_preSingal != null) {
            // True only on the frame where the engine speed rises above the idling threshold, with
            // the previous frame at exactly zero; left unset on the first frame.
            _signal.EngineStart =  _signal.EngineSpeed > Parameter.GetInstance().getValue("EngineIdlingSpeed",500) && _preSingal.EngineSpeed == 0;
        }
		

		
        // Holds the lamps that have just switched on; it stays empty on the first frame, since
        // there is nothing to compare against.
        _signal.ChangeOpenLightList = new ArrayList<LIGHT_TYPE>();
        if (_preSingal != null) {

            if (_signal.TurnLeft && !_preSingal.TurnLeft)
            {
                _signal.ChangeOpenLightList.add(LIGHT_TYPE.LEFT);
            }
            if (_signal.TurnRight && !_preSingal.TurnRight)
            {
                _signal.ChangeOpenLightList.add(LIGHT_TYPE.RIGHT);
            }
            if (_signal.WidthLight && !_preSingal.WidthLight)
            {
                _signal.ChangeOpenLightList.add(LIGHT_TYPE.WIDTH);
            }
            if (_signal.NearLight && !_preSingal.NearLight)
            {
                _signal.ChangeOpenLightList.add(LIGHT_TYPE.NEAR);
            }
            if (_signal.HighBeam && !_preSingal.HighBeam)
            {
                _signal.ChangeOpenLightList.add(LIGHT_TYPE.FAR);
            }

            if (_signal.FogLamps && !_preSingal.FogLamps)
            {
                _signal.ChangeOpenLightList.add(LIGHT_TYPE.FOG);
            }

        }
        // Holds every lamp on in this frame, whatever the previous state was.
        _signal.OpenLightList = new ArrayList<LIGHT_TYPE>();
        if (_signal.NearLight)
        {
            _signal.OpenLightList.add(LIGHT_TYPE.NEAR);
        }
        if (_signal.HighBeam)
        {
            _signal.OpenLightList.add(LIGHT_TYPE.FAR);
        }
        if (_signal.WidthLight)
        {
            _signal.OpenLightList.add(LIGHT_TYPE.WIDTH);
        }
        if (_signal.TurnLeft)
        {
            _signal.OpenLightList.add(LIGHT_TYPE.LEFT);
        }

        if (_signal.TurnRight)
        {
            _signal.OpenLightList.add(LIGHT_TYPE.RIGHT);
        }

        if (_signal.FogLamps)
        {
            _signal.OpenLightList.add(LIGHT_TYPE.FOG);
        }
	}
    
    /**
     * Both bounds count as inside the range.
     */
    private boolean between(double source, double min, double max)
    {
        if (source >= min && source <= max)
            return true;
        return false;
    }
	
	/**
	 * Returns true when the character at the position from _Helper is '1'; the lookup also gets
	 * sr, whose IsTrue the callers read afterwards.
	 */
	private boolean getIPCSignal(char[] value,SINGAL_TYPE type,StatusReversal sr)
	{
		int index=_Helper.GetIPCSignal(type,sr);
		return ('1'==value[index]);
	}

	
	// Degree digits, then the minute digits converted to a decimal fraction
	private double gpsCorrect(String gpsDegree)
	{
		if (gpsDegree.length() > 8)
			return Double.parseDouble(gpsDegree.substring(0, 4)+"."+ correct(gpsDegree.substring(4, 10)));
        else
        	return Double.parseDouble(gpsDegree.substring(0, 2)+"." + correct(gpsDegree.substring(2, 8)));
	}
	
	/**
	 * Multiplies the six minute digits by 1000000 / 600000, rounds to a whole number and left-pads
	 * to 6 digits, so 153000 gives 255000 and 006000 gives 010000.
	 */
	private String correct(String value)
	{
		DecimalFormat df = new DecimalFormat("#");
		return padLeft(df.format((Double.parseDouble(value) / 600000)*1000000), 6);
	}
	
    /**
     * Zero-fills on the left to len bytes; text already longer than len is returned as it is.
     */
    private static String padLeft(String str, int len) {
        byte[] bRet = new byte[len];
        byte[] bTmp = str.getBytes();
        char cReplace = '0';
        Arrays.fill(bRet, (byte) cReplace);
        if (len < bTmp.length) {
            return str;
        } else {
            System.arraycopy(bTmp, 0, bRet, len - bTmp.length, bTmp.length);
            return new String(bRet);
        }
    }
	
}
