/*
 * Settings with no fields, so the node offers nothing to configure.
 */
package com.bratavan.nodes.runner.ignoresslerrors;

import org.knime.core.webui.node.dialog.defaultdialog.DefaultNodeSettings;

class IgnoreSslErrorsNodeSettings implements DefaultNodeSettings {
    
    
    
}
