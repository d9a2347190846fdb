/*
 * Supplies the ColdFusion keyword regex, a list of cf tag names, in place of the GlobalPatterns
 * one.
 */
package com.jrummyapps.android.codeeditor.syntaxhighlight.patterns;

import java.util.regex.Pattern;

/**
 * Regular expression patterns for ColdFusion.
 */
public class ColdFusionPatterns extends GlobalPatterns {

  @Override
  public Pattern keywords() {
    // Tag names match as bare words. In "<cfif x>" a boundary lies between "<" and "c", so "cfif"
    // is colored, and the same holds in "</cfif>". For "cfelseif", "cfelse" is tried first, the \b
    // after it fails on "i", and the regex backtracks to "cfelseif". Matching is case-sensitive,
    // so "CFIF" is not colored.
    return Pattern.compile("\\b(cfabort|cfajaximport|cfajaxproxy|cfapplet|cfapplication|cfargument|cfassociate|cfbreak|cfcache|cfcalendar|cfcase|cfcatch|cfchart|cfchartdata|cfchartseries|cfcol|cfcollection|cfcomponent|cfcontent|cfcookie|cfdbinfo|cfdefaultcase|cfdirectory|cfdiv|cfdocument|cfdocumentitem|cfdocumentsection|cfdump|cfelse|cfelseif|cferror|cfexchangecalendar|cfexchangeconnection|cfexchangecontact|cfexchangefilter|cfexchangemai-l|cfexchangetask|cfexecute|cfexit|cffeed|cffile|cfflush|cfform|cfformgroup|cfformitem|cfftp|cffunction|cfgrid|cfgridcolumn|cfgridrow|cfgridupdate|cfheader|cfhtmlhead|cfhttp|cfhttpparam|cfif|cfimage|cfimport|cfinclude|cfindex|cfinput|cfinsert|cfinterface|cfinvoke|cfinvokeargument|cflayout|cflayoutarea|cfldap|cflocation|cflock|cflog|cflogin|cfloginuser|cflogout|cfloop|cfmail|cfmailparam|cfmailpart|cfmenu|cfmenuitem|cfmodule|cfNTauthenticate|cfobject|cfobjectcache|cfoutput|cfparam|cfpdf|cfpdfform|cfpdfformparam|cfpdfparam|cfpdfsubform|cfpod|cfpop|cfpresentation|cfpresentationslide|cfpresenter|cfprint|cfprocessingdirective|cfprocparam|cfprocresult|cfproperty|cfquery|cfqueryparam|cfregistry|cfreport|cfreportparam|cfrethrow|cfreturn|cfsavecontent|cfschedule|cfscript|cfsearch|cfselect|cfset|cfsetting|cfsilent|cfslider|cfsprydataset|cfstoredproc|cfswitch|cftable|cftextarea|cfthread|cfthrow|cftimer|cftooltip|cftrace|cftransaction|cftree|cftreeitem|cftry|cfupdate|cfwddx|cfwindow|cfxml|cfzip|cfzipparam)\\b");
  }

}
