/*
 * Turns one incoming command string into a typed packet and hands that packet to the matching
 * handler method on the global network manager. A private constructor, reached only through
 * getInstance, builds a table that maps each command ID to a VONetManager method named
 * VoCmdHandler_ followed by the ID. The constructor also creates a command ring buffer, which
 * getCmdSocketBuffer exposes. doCommand reads the first backspace-separated field and picks a
 * Packet subclass by that ID. The packet then parses the whole string through update, and the
 * registered method is invoked with Global.g_pVOManager as its target. The integer result depends
 * on the ID and on the global lobby and conference-close flags.
 */
package com.selvevo.VideoOffice.Network;

import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Global;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * All state lives in one shared instance and is set up once, in the constructor.
 */
public class PacketManager {

	/**
	 * Class searched for handler methods; getMethod finds only public methods, so each handler
	 * must be public and take a single Packet.
	 */
	private Class<?> m_VOManagerClass = null;
	/**
	 * Maps the exact command ID string to its handler. The lookup in doCommand is case-sensitive
	 * against these upper-case keys.
	 */
	private HashMap<String, Method> m_PacketHandler = new HashMap<String, Method>();
	/**
	 * Sole instance, created lazily by getInstance.
	 */
	private static PacketManager m_PacketManager = null;
	private CmdSocketRingBuffer m_CmdSocketBuffer = null ; 

	private PacketManager() {
		
		// Built before the handler table, so the buffer exists even if handler registration below
		// fails.
		m_CmdSocketBuffer = new CmdSocketRingBuffer(128, 16, 0) ;
		m_VOManagerClass = VONetManager.class;
		
		// Each entry binds an ID to VoCmdHandler_ plus that ID, taking a Packet. If one lookup
		// throws, the catch ends registration at that point. That ID and every ID registered after
		// it then have no entry, and doCommand never invokes a handler for them.
		try {
			m_PacketHandler.put("SRS", m_VOManagerClass.getMethod("VoCmdHandler_SRS", new Class[] { Packet.class }));
			m_PacketHandler.put("SRG", m_VOManagerClass.getMethod("VoCmdHandler_SRG", new Class[] { Packet.class }));
			m_PacketHandler.put("SRE", m_VOManagerClass.getMethod("VoCmdHandler_SRE", new Class[] { Packet.class }));
			m_PacketHandler.put("SUS", m_VOManagerClass.getMethod("VoCmdHandler_SUS", new Class[] { Packet.class }));
			m_PacketHandler.put("SUG", m_VOManagerClass.getMethod("VoCmdHandler_SUG", new Class[] { Packet.class }));
			m_PacketHandler.put("SUE", m_VOManagerClass.getMethod("VoCmdHandler_SUE", new Class[] { Packet.class }));
			m_PacketHandler.put("SPC", m_VOManagerClass.getMethod("VoCmdHandler_SPC", new Class[] { Packet.class }));
			m_PacketHandler.put("SPCR", m_VOManagerClass.getMethod("VoCmdHandler_SPCR", new Class[] { Packet.class }));
			m_PacketHandler.put("SCO", m_VOManagerClass.getMethod("VoCmdHandler_SCO", new Class[] { Packet.class }));
			m_PacketHandler.put("SCN", m_VOManagerClass.getMethod("VoCmdHandler_SCN", new Class[] { Packet.class }));
			m_PacketHandler.put("ASOK", m_VOManagerClass.getMethod("VoCmdHandler_ASOK", new Class[] { Packet.class }));
			m_PacketHandler.put("VSOK", m_VOManagerClass.getMethod("VoCmdHandler_VSOK", new Class[] { Packet.class }));
			m_PacketHandler.put("WSOK", m_VOManagerClass.getMethod("VoCmdHandler_WSOK", new Class[] { Packet.class }));
			m_PacketHandler.put("FSOK", m_VOManagerClass.getMethod("VoCmdHandler_FSOK", new Class[] { Packet.class }));
			m_PacketHandler.put("SER", m_VOManagerClass.getMethod("VoCmdHandler_SER", new Class[] { Packet.class }));
			m_PacketHandler.put("SMR", m_VOManagerClass.getMethod("VoCmdHandler_SMR", new Class[] { Packet.class }));
			m_PacketHandler.put("SMN", m_VOManagerClass.getMethod("VoCmdHandler_SMN", new Class[] { Packet.class }));
			m_PacketHandler.put("SEN", m_VOManagerClass.getMethod("VoCmdHandler_SEN", new Class[] { Packet.class }));
			m_PacketHandler.put("SUA", m_VOManagerClass.getMethod("VoCmdHandler_SUA", new Class[] { Packet.class }));
			m_PacketHandler.put("SOU", m_VOManagerClass.getMethod("VoCmdHandler_SOU", new Class[] { Packet.class }));
			m_PacketHandler.put("SBU", m_VOManagerClass.getMethod("VoCmdHandler_SBU", new Class[] { Packet.class }));
			m_PacketHandler.put("SFAE", m_VOManagerClass.getMethod("VoCmdHandler_SFAE", new Class[] { Packet.class }));
			m_PacketHandler.put("SENDTIME", m_VOManagerClass.getMethod("VoCmdHandler_SENDTIME", new Class[] { Packet.class }));
			m_PacketHandler.put("SFEEBHE", m_VOManagerClass.getMethod("VoCmdHandler_SFEEBHE", new Class[] { Packet.class }));
			m_PacketHandler.put("SCL", m_VOManagerClass.getMethod("VoCmdHandler_SCL", new Class[] { Packet.class }));
			m_PacketHandler.put("SSCO", m_VOManagerClass.getMethod("VoCmdHandler_SSCO", new Class[] { Packet.class }));
			m_PacketHandler.put("SSCS", m_VOManagerClass.getMethod("VoCmdHandler_SSCS", new Class[] { Packet.class }));
			m_PacketHandler.put("SSCN", m_VOManagerClass.getMethod("VoCmdHandler_SSCN", new Class[] { Packet.class }));
			m_PacketHandler.put("SRR", m_VOManagerClass.getMethod("VoCmdHandler_SRR", new Class[] { Packet.class }));
			m_PacketHandler.put("SCRS", m_VOManagerClass.getMethod("VoCmdHandler_SCRS", new Class[] { Packet.class }));
			m_PacketHandler.put("SAX", m_VOManagerClass.getMethod("VoCmdHandler_SAX", new Class[] { Packet.class }));
			m_PacketHandler.put("SWS", m_VOManagerClass.getMethod("VoCmdHandler_SWS", new Class[] { Packet.class }));
			m_PacketHandler.put("SVA2", m_VOManagerClass.getMethod("VoCmdHandler_SVA2", new Class[] { Packet.class }));
			m_PacketHandler.put("SVR2", m_VOManagerClass.getMethod("VoCmdHandler_SVR2", new Class[] { Packet.class }));
			m_PacketHandler.put("SAFS", m_VOManagerClass.getMethod("VoCmdHandler_SAFS", new Class[] { Packet.class }));
			m_PacketHandler.put("SRFS", m_VOManagerClass.getMethod("VoCmdHandler_SRFS", new Class[] { Packet.class }));
			m_PacketHandler.put("SAU", m_VOManagerClass.getMethod("VoCmdHandler_SAU", new Class[] { Packet.class }));
			m_PacketHandler.put("SAN", m_VOManagerClass.getMethod("VoCmdHandler_SAN", new Class[] { Packet.class }));
			m_PacketHandler.put("STU", m_VOManagerClass.getMethod("VoCmdHandler_STU", new Class[] { Packet.class }));
			m_PacketHandler.put("SNS", m_VOManagerClass.getMethod("VoCmdHandler_SNS", new Class[] { Packet.class }));
			m_PacketHandler.put("SNN", m_VOManagerClass.getMethod("VoCmdHandler_SNN", new Class[] { Packet.class }));
			m_PacketHandler.put("SSM", m_VOManagerClass.getMethod("VoCmdHandler_SSM", new Class[] { Packet.class }));
			m_PacketHandler.put("SMS", m_VOManagerClass.getMethod("VoCmdHandler_SMS", new Class[] { Packet.class }));
			m_PacketHandler.put("SOUC", m_VOManagerClass.getMethod("VoCmdHandler_SOUC", new Class[] { Packet.class }));
			m_PacketHandler.put("SHGVQTY", m_VOManagerClass.getMethod("VoCmdHandler_SHGVQTY", new Class[] { Packet.class }));
			m_PacketHandler.put("SHGFPS", m_VOManagerClass.getMethod("VoCmdHandler_SHGFPS", new Class[] { Packet.class }));
			m_PacketHandler.put("MONMODE", m_VOManagerClass.getMethod("VoCmdHandler_MONMODE", new Class[] { Packet.class }));
			m_PacketHandler.put("SALIVE2", m_VOManagerClass.getMethod("VoCmdHandler_SALIVE2", new Class[] { Packet.class }));
			m_PacketHandler.put("SWM", m_VOManagerClass.getMethod("VoCmdHandler_SWM", new Class[] { Packet.class }));
			m_PacketHandler.put("SUCCMIC", m_VOManagerClass.getMethod("VoCmdHandler_SUCCMIC", new Class[] { Packet.class }));
			m_PacketHandler.put("SIA", m_VOManagerClass.getMethod("VoCmdHandler_SIA", new Class[] { Packet.class }));
			m_PacketHandler.put("SWAR", m_VOManagerClass.getMethod("VoCmdHandler_SWAR", new Class[] { Packet.class }));
			m_PacketHandler.put("SWSP", m_VOManagerClass.getMethod("VoCmdHandler_SWSP", new Class[] { Packet.class }));
			m_PacketHandler.put("SRCR", m_VOManagerClass.getMethod("VoCmdHandler_SRCR", new Class[] { Packet.class }));
			m_PacketHandler.put("SRET", m_VOManagerClass.getMethod("VoCmdHandler_SRET", new Class[] { Packet.class }));
			m_PacketHandler.put("SDSS", m_VOManagerClass.getMethod("VoCmdHandler_SDSS", new Class[] { Packet.class }));
			m_PacketHandler.put("SMCCONN", m_VOManagerClass.getMethod("VoCmdHandler_SMCCONN", new Class[] { Packet.class }));
			m_PacketHandler.put("SMCCALLING", m_VOManagerClass.getMethod("VoCmdHandler_SMCCALLING", new Class[] { Packet.class }));
			m_PacketHandler.put("SMCDISCONN", m_VOManagerClass.getMethod("VoCmdHandler_SMCDISCONN", new Class[] { Packet.class }));
			m_PacketHandler.put("SFAILCALL", m_VOManagerClass.getMethod("VoCmdHandler_SFAILCALL", new Class[] { Packet.class }));
			m_PacketHandler.put("SSIP_STATE_RES", m_VOManagerClass.getMethod("VoCmdHandler_SSIP_STATE_RES", new Class[] { Packet.class }));
			m_PacketHandler.put("SSIP_ERROR", m_VOManagerClass.getMethod("VoCmdHandler_SSIP_ERROR", new Class[] { Packet.class }));
			
			m_PacketHandler.put("SFUO", m_VOManagerClass.getMethod("VoCmdHandler_SFUO", new Class[] { Packet.class }));
			m_PacketHandler.put("SFUN", m_VOManagerClass.getMethod("VoCmdHandler_SFUN", new Class[] { Packet.class }));
			m_PacketHandler.put("SFUI", m_VOManagerClass.getMethod("VoCmdHandler_SFUI", new Class[] { Packet.class }));
			m_PacketHandler.put("SSFL", m_VOManagerClass.getMethod("VoCmdHandler_SSFL", new Class[] { Packet.class }));
			m_PacketHandler.put("SFDO", m_VOManagerClass.getMethod("VoCmdHandler_SFDO", new Class[] { Packet.class }));
			m_PacketHandler.put("SFDN", m_VOManagerClass.getMethod("VoCmdHandler_SFDN", new Class[] { Packet.class }));
			
			m_PacketHandler.put("DELINFO", m_VOManagerClass.getMethod("VoCmdHandler_DELINFO", new Class[] { Packet.class }));
			
		} catch (Exception e) {
			// Construction still completes after a failed lookup, so getInstance stores and
			// returns an instance whose table is only partly filled.
			e.printStackTrace();
		}
	}

	/**
	 * The first call runs the constructor; every later call returns the same instance.
	 */
	public static PacketManager getInstance() {
		if (m_PacketManager == null) {
			m_PacketManager = new PacketManager();
		}
		
		return m_PacketManager;
	}
	
	/**
	 * Dispatches one command string and returns the interval chosen for its ID: 10 by default, 0
	 * for the IDs that reset it, 20 for SWS, and 0 or 1 on the early exits. Example: with the
	 * conference not closed, SWS followed by its fields builds a PacketSWS and parses it. It then
	 * invokes VoCmdHandler_SWS and returns 20.
	 */
	public int doCommand(String packet) {
		
		// Never changed; it is returned only when no packet was built.
		int error = 0; 
		String[] packetContent;
		Packet pkt = null;
		int timerInterval = 10; // value returned to the caller after handling
		
		// Fields are separated by backspace characters. StringTokenizer skips empty tokens, so
		// leading or repeated separators never produce an empty ID.
		StringTokenizer str = new StringTokenizer(packet, "\b");
		
		// Only the first token is stored; later array slots stay null and are never read. An empty
		// string, or one made only of separators, yields no token and returns 0.
		if (str.countTokens() > 0) {  
			packetContent = new String[str.countTokens()];
			packetContent[0] = str.nextToken();
		} else {
			packetContent = null;
		}
		
		if (packetContent == null) {
			return 0 ;
		}
		
		// An OK reply needs no packet and returns 0.
		if (packetContent[0].equalsIgnoreCase("OK")) {
			return 0;
		}
		// IDs are compared ignoring case here. The handler lookup below uses the ID exactly as
		// received, so a lower-case ID builds and parses a packet but reaches no handler.
		if (packetContent[0].equalsIgnoreCase("SRS")) {
			// The six IDs from SRS to SUE build a packet only while Global.g_pVideoOfficeLobby is
			// set. Otherwise pkt stays null, and nothing is parsed or invoked.
			if   ( Global.g_pVideoOfficeLobby != null) pkt = new PacketSRS();
			timerInterval = 0;
		} else if (packetContent[0].equalsIgnoreCase("SRG")) {
			if   ( Global.g_pVideoOfficeLobby != null) pkt = new PacketSRG();
			timerInterval = 0;
		} else if (packetContent[0].equalsIgnoreCase("SRE")) {
			if   ( Global.g_pVideoOfficeLobby != null) pkt = new PacketSRE();
			timerInterval = 0;
		} else if (packetContent[0].equalsIgnoreCase("SUS")) {
			if   ( Global.g_pVideoOfficeLobby != null) pkt = new PacketSUS();
			timerInterval = 0;
		} else if (packetContent[0].equalsIgnoreCase("SUG")) {
			if   ( Global.g_pVideoOfficeLobby != null) pkt = new PacketSUG();
			timerInterval = 0;
		} else if (packetContent[0].equalsIgnoreCase("SUE")) {
			if   ( Global.g_pVideoOfficeLobby != null) pkt = new PacketSUE();
			timerInterval = 0;
		} else if (packetContent[0].equalsIgnoreCase("SPC")) {
			// Branches that do not assign timerInterval keep the default of 10.
			pkt = new PacketSPC();
		} else if (packetContent[0].equalsIgnoreCase("SPCR")) {
			pkt = new PacketSPCR();
		} else if (packetContent[0].equalsIgnoreCase("SCO")) {
			pkt = new PacketSCO();
		} else if (packetContent[0].equalsIgnoreCase("SCN")) {
			pkt = new PacketSCN();
		} else if (packetContent[0].equalsIgnoreCase("ASOK")) {
			pkt = new PacketASOK();
			timerInterval = 0;
		} else if (packetContent[0].equalsIgnoreCase("VSOK")) {
			pkt = new PacketVSOK();
			timerInterval = 0;
		} else if (packetContent[0].equalsIgnoreCase("WSOK")) {
			pkt = new PacketWSOK();
			timerInterval = 0;
		} else if (packetContent[0].equalsIgnoreCase("FSOK")) {
			pkt = new PacketFSOK();
			timerInterval = 0;
		} else if (packetContent[0].equalsIgnoreCase("SER")) {
			pkt = new PacketSER();
		} else if (packetContent[0].equalsIgnoreCase("SEN")) {
			pkt = new PacketSEN();
		} else if (packetContent[0].equalsIgnoreCase("SMR")) {
			pkt = new PacketSMR();
		} else if (packetContent[0].equalsIgnoreCase("SMN")) {
			pkt = new PacketSMN();
		} else if (packetContent[0].equalsIgnoreCase("SNS")) {
			pkt = new PacketSNS();
		} else if (packetContent[0].equalsIgnoreCase("SASD")) {
			// SASD and SANR are accepted and dropped with 0, without parsing and without a handler
			// call.
			return 0; 
		} else if (packetContent[0].equalsIgnoreCase("SANR")) {
			return 0; 
		} else if (packetContent[0].equalsIgnoreCase("SALIVE2")) {
			pkt = new PacketSALIVE2();
			timerInterval = 0;
		} else if (packetContent[0].equalsIgnoreCase("SWM")) {
			pkt = new PacketSWM();
			timerInterval = 0;
		} else if (packetContent[0].equalsIgnoreCase("SUCCMIC")) {
			pkt = new PacketSUCCMIC();		
			timerInterval = 0;
		} else {
			// Every ID not matched above is refused while Global.g_bConfClose is true. This
			// includes unknown IDs: each is logged and gives 1.
			if (Global.g_bConfClose == true ) {
				
				VOALogger.error("PacketManager", "doCommand", 
						"Invalid Message " + packetContent[0]) ;
				return 1;
			}
			
			// Reached only while the conference is not closed; from here, unknown IDs give 0
			// instead of 1.
			if (packetContent[0].equalsIgnoreCase("SUA")) {
				pkt = new PacketSUA();
				timerInterval = 0;
			} else if (packetContent[0].equalsIgnoreCase("SOU")) {
				pkt = new PacketSOU();
				timerInterval = 0;
			} else if (packetContent[0].equalsIgnoreCase("SBU")) {
				pkt = new PacketSBU();
			} else if (packetContent[0].equalsIgnoreCase("SFAE")) {
				pkt = new PacketSFAE();
			} else if (packetContent[0].equalsIgnoreCase("SENDTIME")) {
				pkt = new PacketSENDTIME();
			} else if (packetContent[0].equalsIgnoreCase("SFEEBHE")) {
				pkt = new PacketSFEEBHE();
			} else if (packetContent[0].equalsIgnoreCase("SCL")) {
				pkt = new PacketSCL();
			} else if (packetContent[0].equalsIgnoreCase("SSCO")) {
				pkt = new PacketSSCO();
			} else if (packetContent[0].equalsIgnoreCase("SSCS")) {
				pkt = new PacketSSCS();
			} else if (packetContent[0].equalsIgnoreCase("SSCN")) {
				pkt = new PacketSSCN();
			} else if (packetContent[0].equalsIgnoreCase("SRR")) {
				pkt = new PacketSRR();
			} else if (packetContent[0].equalsIgnoreCase("STU")) {
				pkt = new PacketSTU();
			} else if (packetContent[0].equalsIgnoreCase("SSM")) {
				pkt = new PacketSSM();
			} else if (packetContent[0].equalsIgnoreCase("SWS")) {
				pkt = new PacketSWS();
				// SWS is the only ID that raises the result to 20.
				timerInterval = 20;
			} else if (packetContent[0].equalsIgnoreCase("SVA2")) {
				pkt = new PacketSVA2(); 
			} else if (packetContent[0].equalsIgnoreCase("SVR2")) {
				pkt = new PacketSVR2(); 
			} else if (packetContent[0].equalsIgnoreCase("SAFS")) {
				pkt = new PacketSAFS(); 
			} else if (packetContent[0].equalsIgnoreCase("SRFS")) {
				pkt = new PacketSRFS(); 
			} else if (packetContent[0].equalsIgnoreCase("CNS")) {
				pkt = new PacketCNS(); 
			} else if (packetContent[0].equalsIgnoreCase("SNN")) {
				pkt = new PacketSNN(); 
			} else if (packetContent[0].equalsIgnoreCase("CMP")) {
				pkt = new PacketCMP() ;
			} else if (packetContent[0].equalsIgnoreCase("SAU")) {
				pkt = new PacketSAU() ;
			} else if (packetContent[0].equalsIgnoreCase("SAN")) {
				pkt = new PacketSAN() ;
			} else if (packetContent[0].equalsIgnoreCase("SMS")) {
				pkt = new PacketSMS() ;
			} else if (packetContent[0].equalsIgnoreCase("SCRS")) {
				pkt = new PacketSCRS();
			} else if (packetContent[0].equalsIgnoreCase("SAX")) {
				pkt = new PacketSAX() ;
			} else if (packetContent[0].equalsIgnoreCase("SHGVQTY")) {
				pkt = new PacketSHGVQTY() ;
			} else if (packetContent[0].equalsIgnoreCase("SHGFPS")) {
				pkt = new PacketSHGFPS() ;
			} else if (packetContent[0].equalsIgnoreCase("MONMODE")) {
				pkt = new PacketMONMODE() ;
			} else if (packetContent[0].equalsIgnoreCase("SIA")) {
				pkt = new PacketSIA() ;
			} else if (packetContent[0].equalsIgnoreCase("SWAR")) {
				pkt = new PacketSWAR() ;
			} else if (packetContent[0].equalsIgnoreCase("SWSP")) {
				pkt = new PacketSWSP() ;
			} else if (packetContent[0].equalsIgnoreCase("SRCR")) {
				pkt = new PacketSRCR() ;
			} else if (packetContent[0].equalsIgnoreCase("SRET")) {
				pkt = new PacketSRET() ;
			}  else if (packetContent[0].equalsIgnoreCase("SDSS")) {
				pkt = new PacketSDSS() ;
			} else if (packetContent[0].equalsIgnoreCase("SMCCONN")) {
				pkt = new PacketSMCCONN() ;
			} else if (packetContent[0].equalsIgnoreCase("SMCCALLING")) {
				pkt = new PacketSMCCALLING() ;
			} else if (packetContent[0].equalsIgnoreCase("SMCDISCONN")) {
				pkt = new PacketSMCDISCONN() ;
			} else if (packetContent[0].equalsIgnoreCase("SFAILCALL")) {
				pkt = new PacketSFAILCALL() ;
			} else if (packetContent[0].equalsIgnoreCase("SSIP_STATE_RES")) {
				pkt = new PacketSSIP_STATE_RES() ;
			} else if (packetContent[0].equalsIgnoreCase("SSIP_ERROR")) {
				pkt = new PacketSSIP_ERROR() ;
			} else if (packetContent[0].equalsIgnoreCase("SFUO")) {
				pkt = new PacketSFUO() ;
			} else if (packetContent[0].equalsIgnoreCase("SFUN")) {
				pkt = new PacketSFUN() ;
			} else if (packetContent[0].equalsIgnoreCase("SFUI")) {
				pkt = new PacketSFUI() ;
			} else if (packetContent[0].equalsIgnoreCase("SSFL")) {
				pkt = new PacketSSFL() ;
			} else if (packetContent[0].equalsIgnoreCase("SFDO")) {
				pkt = new PacketSFDO() ;
			} else if (packetContent[0].equalsIgnoreCase("SFDN")) {
				pkt = new PacketSFDN() ;
			} else if (packetContent[0].equalsIgnoreCase("DELINFO")) {
				pkt = new PacketDELINFO() ;
			} else {
				// With the conference open, an unrecognised ID is ignored and returns 0.
				return 0 ; 
			}
		} 

		// pkt is null only for a lobby-gated ID that arrives while the lobby is absent.
		if (pkt == null ) {
			return error ;
		}
		
		// Failures below are caught and still return the chosen interval. These include update
		// indexing past the fields it was given and a handler that throws, which invoke wraps in
		// InvocationTargetException.
		try {
			// update receives the whole raw string rather than the tokenized fields, and each
			// packet splits it again itself. A false result skips the handler.
			if ( pkt.update(packet) != true ) {
				return timerInterval;
			}
			if( m_PacketHandler.containsKey(packetContent[0])  != true ) {
				return timerInterval;
			}	
			// Without a global manager, the packet is parsed but discarded. m_strLastCmd is
			// written only after the handler returns normally, so a throwing handler leaves the
			// previous value in place.
			if (Global.g_pVOManager != null) {
				m_PacketHandler.get(packetContent[0]).invoke(Global.g_pVOManager, pkt);
				Global.g_pVOManager.m_strLastCmd = packetContent[0] ;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return timerInterval;
		} 
		
		return timerInterval ;
	}
	
	/**
	 * Returns the buffer made in the constructor; every caller shares it through the single
	 * instance.
	 */
	public CmdSocketRingBuffer getCmdSocketBuffer() {
		return m_CmdSocketBuffer ; 
	}
}
