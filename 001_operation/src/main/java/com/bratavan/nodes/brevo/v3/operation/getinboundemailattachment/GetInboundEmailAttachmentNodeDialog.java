/*
 * Builds the node's configuration dialog, with a text field for the download token and a combo box
 * for the result format, both laid out in one grid. The dialog keeps its own settings object as a
 * buffer. Loading fills that object from the stored settings and then copies its values into the
 * widgets. Saving goes the other way: it copies widget values into the object, validates them, and
 * only then writes them out.
 */
package com.bratavan.nodes.brevo.v3.operation.getinboundemailattachment;

import com.bratavan.nodes.brevo.v3.LabelButton;
import com.bratavan.nodes.brevo.v3.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * <code>NodeDialog</code> for the "Getinboundemailattachment" Node.
 * Get the content of an attachment from an inbound email. 
 */
class GetInboundEmailAttachmentNodeDialog extends NodeDialogPane {

    /**
     * Private to the dialog and separate from the model's settings instance, so values reach the
     * model only through saved NodeSettings.
     */
    private final GetInboundEmailAttachmentNodeSettings nodeSettings;

    private JTextField downloadToken;
    private JComboBox<ResponseMapper> resultFormat;
    
    GetInboundEmailAttachmentNodeDialog() {
    	nodeSettings = new GetInboundEmailAttachmentNodeSettings();
    	addTab("Options", createOptionsPanel());
    }

	/**
	 * Each row uses three grid columns: a right-anchored label, an empty JLabel spacer, and a
	 * left-anchored input. Only the input has weightx 1.0, so it alone takes extra width when the
	 * dialog is widened.
	 */
	private Component createOptionsPanel() {
		var panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

	    var c = new GridBagConstraints();
	    c.insets = new Insets(2, 2, 2, 2);
	    
	    c.gridy = 0;
	    c.gridx = 0;
	    // Constraints are reused from row to row, so each row must reset gridx, weightx, fill and
	    // anchor that the previous input left as 1.0 and HORIZONTAL.
	    c.weightx = 0.0;
	    c.fill = GridBagConstraints.NONE;
	    c.anchor = GridBagConstraints.EAST;
	    var downloadTokenLabel = new LabelButton("Download Token:");
	    panel.add(downloadTokenLabel, c);
	    c.gridx++;
	    c.anchor = GridBagConstraints.WEST;
	    panel.add(new JLabel(""), c);
	    c.gridx++;
	    c.weightx = 1.0;
	    c.fill = GridBagConstraints.HORIZONTAL;
	    downloadToken = new JTextField(30);
	    panel.add(downloadToken, c);
	    c.gridy++;
	    
	    c.gridx = 0;
	    c.weightx = 0.0;
	    c.fill = GridBagConstraints.NONE;
	    c.anchor = GridBagConstraints.EAST;
	    panel.add(new LabelButton("Result Format:"), c);
	    c.gridx++;
	    c.anchor = GridBagConstraints.WEST;
	    panel.add(new JLabel(""), c);
	    c.gridx++;
	    c.weightx = 1.0;
	    c.fill = GridBagConstraints.HORIZONTAL;
	    // MAPPERS holds one entry, so a JComboBox built from that array starts with it selected
	    // and getSelectedItem is non-null.
	    resultFormat = new JComboBox<>(GetInboundEmailAttachmentNodeSettings.MAPPERS);
	    resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
	    panel.add(resultFormat, c);
	    c.gridy++;

		return panel;
	}

	private void updateComponents() {
	}

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException { 
    	// Validation runs after the widget values are copied in. An empty token throws
    	// InvalidSettingsException, which keeps the dialog from saving.
    	nodeSettings.downloadToken(downloadToken.getText());
    	nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
		// The buffer must be loaded before the widgets are set from it. Otherwise they would show
		// the previous or default values.
		nodeSettings.loadSettingsFrom(settings);
    	downloadToken.setText(nodeSettings.downloadToken());
    	// getResponseMapper looks up the stored identifier in MAPPERS and throws if nothing
    	// matches.
    	resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
    	updateComponents();
    }
}
