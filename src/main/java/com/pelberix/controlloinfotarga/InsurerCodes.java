/*
 * Provides a fixed lookup from numeric insurer codes to company display names, held in one static
 * SparseArray that the class fills once when it is initialized. Callers read it by code with get,
 * which yields null for a code that was never put, or the caller's default with the two-argument
 * overload. The field is public and not final, so a put or remove by any caller changes the table
 * for every reader.
 */
package com.pelberix.controlloinfotarga;

import android.util.SparseArray;

/**
 * Nomi delle compagnie assicurative indicizzati per codice.
 */
public class InsurerCodes
{

	/**
	 * SparseArray keeps its keys in a sorted int array and finds them by binary search, so get
	 * costs O(log n) and codes need not be contiguous; the keys here are spread sparsely from 1 to
	 * several hundred.
	 */
	public static SparseArray<String> companyNames = new SparseArray<>();

	/**
	 * Runs once, on first use of the class; the field initializer above runs first because static
	 * initializers execute in textual order, so the array exists before any put.
	 */
	static
	{
		// Entries are listed alphabetically by name, not by code, so each put inserts into the
		// sorted key array at its binary-search position, shifting larger keys along; this is a
		// one-time cost at class load. Putting a key that is already present replaces its name
		// rather than adding a second entry.
		companyNames.put(422,"ABC ASSICURA");
		companyNames.put(81,"ACE INSURANCE");
		companyNames.put(911,"ADMIRAL");
		companyNames.put(215,"AGRICOLTURA ASSICURAZIONI");
		companyNames.put(170,"AIG");
		companyNames.put(286,"ALA ASSICURAZIONI");
		companyNames.put(41,"ALLEANZA ASSICURAZIONI");
		companyNames.put(140,"ALLIANCE");
		companyNames.put(37,"ALLIANZ");
		// Related names keep separate codes: ALLIANZ is 37, ALLIANZ PACE is 26 and ALLIANZ
		// SUBALPINA is 36, so get(37) yields only "ALLIANZ".
		companyNames.put(26,"ALLIANZ PACE");
		companyNames.put(209,"ALLIANZ RAS");
		companyNames.put(36,"ALLIANZ SUBALPINA");
		companyNames.put(27,"ALLSECURES");
		companyNames.put(56,"ALPI ASSICURAZIONI");
		companyNames.put(141,"ALPINA");
		companyNames.put(428,"AMBRA ASSICURAZIONI");
		companyNames.put(106,"AMISSIMA");
		companyNames.put(224,"ANTONIANA VENETA");
		companyNames.put(42,"ARAG");
		companyNames.put(435,"ARCA ASSICURAZIONI");
		companyNames.put(183,"ASSICURAZIONI DI ROMA");
		companyNames.put(182,"ASSID");
		companyNames.put(116,"ASSIMOCO");
		companyNames.put(4,"ASSITALIA");
		companyNames.put(431,"AUGUSTA");
		companyNames.put(136,"AURORA");
		companyNames.put(196,"AVIVA ITALIA");
		companyNames.put(14,"AXA");
		companyNames.put(296,"AXA GLOBAL DIRECT");
		companyNames.put(192,"AZZURRA ASSICURAZIONI");
		companyNames.put(603,"BERKSHIRE HATHAWAY");
		companyNames.put(213,"BERNESE");
		companyNames.put(346,"BIPIEMME ASSICURAZIONI");
		companyNames.put(15,"CAB SPA");
		companyNames.put(430,"CAPITALIA");
		companyNames.put(79,"CARGEAS ASSICURAZIONI");
		companyNames.put(6,"CASSA GENERALE");
		companyNames.put(57,"CATTOLICA");
		companyNames.put(279,"CBA VITA");
		companyNames.put(186,"CENTROVITA");
		companyNames.put(172,"CENTURION");
		companyNames.put(110,"CHUBB");
		companyNames.put(277,"CISALPINA");
		companyNames.put(146,"COMMERCIAL UNION");
		companyNames.put(284,"CREDEM");
		companyNames.put(472,"CREDIT AGRICOLE");
		companyNames.put(208,"CREDITRAS");
		companyNames.put(990,"CROWE");
		companyNames.put(70,"D.A.S.");
		companyNames.put(151,"DANUBIO");
		companyNames.put(233,"DELTA");
		companyNames.put(118,"DIALOGO");
		companyNames.put(293,"DIRECT LINE INSURANCE");
		companyNames.put(175,"DIVAL VITA SPA");
		companyNames.put(337,"DONAU");
		companyNames.put(218,"DUERREVITA");
		companyNames.put(72,"DUOMO");
		companyNames.put(43,"EDILE");
		companyNames.put(255,"ELVIA");
		companyNames.put(60,"ERGO");
		companyNames.put(123,"EULER-SIAC");
		companyNames.put(32,"EURASS");
		companyNames.put(909,"EURO INSURANCES");
		companyNames.put(400,"EUROP ASSISTANCE");
		companyNames.put(75,"EUROPA TUTELA GIUDIZIARIA");
		companyNames.put(212,"EUROPEA PREVIDENZA");
		companyNames.put(16,"F.A.T.A.");
		companyNames.put(248,"FARO");
		companyNames.put(147,"FIDEURAM");
		companyNames.put(80,"FIRS");
		companyNames.put(111,"FONDIARIA - SAI");
		companyNames.put(410,"GEAS");
		companyNames.put(259,"GENERAL ACCIDENT");
		// Lookup is by exact code only: GENERALI is 424 while CASSA GENERALE is 6, and no name
		// match or prefix search is involved.
		companyNames.put(424,"GENERALI");
		companyNames.put(34,"GENERTEL");
		companyNames.put(99,"GENIALLOYD");
		companyNames.put(153,"GERLING KONZERN");
		companyNames.put(436,"GLOBAL ASSISTANCE");
		companyNames.put(18,"GOTHAER");
		companyNames.put(355,"GREAT LAKES REINSURANCE UK)");
		companyNames.put(108,"GROUPAMA");
		companyNames.put(265,"HDI");
		companyNames.put(154,"HELVETIA");
		companyNames.put(427,"IMA ITALIA");
		companyNames.put(87,"INA");
		companyNames.put(330,"INCHIARO ASSICURAZIONI");
		companyNames.put(871,"INTER HANNOVER");
		companyNames.put(86,"INTERCONTINENTALE");
		companyNames.put(272,"INTESA SAN PAOLO");
		companyNames.put(90,"ITALIA ASSICURAZIONI");
		companyNames.put(23,"ITALIANA ASSICURAZIONI");
		companyNames.put(24,"ITALICA");
		companyNames.put(89,"ITAS");
		companyNames.put(234,"LA DIFESA");
		companyNames.put(955,"LA PARISIENNE");
		companyNames.put(270,"LA PIEMONTESE");
		companyNames.put(197,"LA SVIZZERA");
		companyNames.put(142,"LA VISCONTEA");
		companyNames.put(92,"LEVANTE");
		companyNames.put(93,"LIGURIA");
		companyNames.put(271,"LINEAR");
		companyNames.put(94,"LLOYD ADRIATICO");
		companyNames.put(97,"LLOYD ITALICO");
		companyNames.put(180,"LLOYD OF LONDON");
		companyNames.put(66,"MAA");
		companyNames.put(266,"MAECI");
		companyNames.put(159,"MANHEIM");
		companyNames.put(217,"MEDIOLANUM");
		companyNames.put(264,"MEDITAL");
		companyNames.put(128,"MEIE");
		companyNames.put(17,"MERCURY");
		companyNames.put(139,"MILANESE");
		companyNames.put(9,"MILANO");
		companyNames.put(30,"MINERVA");
		companyNames.put(105,"MUTUELLES DU MANS");
		companyNames.put(261,"NATIONAL VULCAN");
		companyNames.put(195,"NATIONALE SUISSE");
		companyNames.put(129,"NAVALE");
		companyNames.put(163,"NEUCHATELOISE");
		companyNames.put(998,"");
		companyNames.put(348,"NOBIS ASSICURAZIONI");
		companyNames.put(165,"NORDSTERN");
		companyNames.put(166,"NORICUM");
		companyNames.put(168,"NORWICH UNION ASS.NI");
		companyNames.put(331,"NOVIT");
		companyNames.put(58,"PADANA");
		companyNames.put(11,"PANASS");
		companyNames.put(412,"POLARIS");
		companyNames.put(109,"PREVIDENTE");
		companyNames.put(601,"PROBUS");
		companyNames.put(415,"PROGRESS");
		companyNames.put(240,"PRONTO TUTELA GIUDIZIARIA");
		companyNames.put(326,"R+V ALLGEMEINE");
		companyNames.put(35,"REALE MUTUA");
		companyNames.put(46,"RENANA");
		companyNames.put(174,"RHONE MEDITERRANEE");
		companyNames.put(327,"RISPARMIO");
		companyNames.put(282,"RISPARMIO & PREVIDENZA");
		companyNames.put(178,"ROYAL & SUN ALLIANCE");
		companyNames.put(267,"ROYAL INSURANCE");
		companyNames.put(113,"SAPA");
		companyNames.put(114,"SARA");
		companyNames.put(135,"SARP");
		companyNames.put(115,"SASA");
		companyNames.put(77,"SCHWEIZ");
		companyNames.put(13,"SEAR");
		companyNames.put(122,"SIAC");
		companyNames.put(322,"SIAD");
		companyNames.put(124,"SIAT");
		companyNames.put(125,"SIC");
		companyNames.put(48,"SIDA");
		companyNames.put(171,"SIS");
		companyNames.put(247,"SLP");
		companyNames.put(276,"SOFID VITA");
		companyNames.put(602,"SOGESSUR");
		companyNames.put(249,"SOLE");
		companyNames.put(220,"SWISS LIFE");
		companyNames.put(149,"SYSTEMA");
		companyNames.put(22,"TAISHO MARINE");
		companyNames.put(177,"THE SEA");
		companyNames.put(12,"TIRRENA");
		companyNames.put(421,"TOKIO MARINE");
		companyNames.put(8,"TORO");
		companyNames.put(280,"TORO TARGA");
		companyNames.put(288,"TUA");
		// Code 1 is the smallest key, so once the block finishes keyAt(0) returns 1 and valueAt(0)
		// returns "UAP - ABEILLE", regardless of the order in which the entries were put.
		companyNames.put(1,"UAP - ABEILLE");
		companyNames.put(130,"UCA");
		companyNames.put(132,"UMS");
		companyNames.put(432,"UNIASS");
		companyNames.put(131,"UNIONE EURO AMERICANA");
		companyNames.put(285,"UNIONVITA");
		companyNames.put(82,"UNIPOLSAI");
		companyNames.put(54,"UNIQA");
		companyNames.put(342,"UNISALUTE");
		companyNames.put(207,"UNIVERSO");
		companyNames.put(102,"VAL PIAVE");
		companyNames.put(20,"VECCHIA MUTUA GRANDINE");
		companyNames.put(68,"VENETA");
		companyNames.put(38,"VITTORIA");
		companyNames.put(287,"WINTERTHUR");
		// Names need not be unique: codes 243 and 864 both map to "ZURICH", so inverting the table
		// into a name-to-code lookup would lose one of them.
		companyNames.put(243,"ZURICH");
		companyNames.put(864,"ZURICH");
		// Any code absent from this list, such as 2, makes get(2) return null, so code that
		// displays a name must handle a missing entry.
		companyNames.put(96,"ZURICH CONNECT");
	}

}
