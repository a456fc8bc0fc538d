/*
 * Builds the node's Options tab, a three-row form for folder id, JSON request body and result
 * format, and moves values between those widgets and one UpdateFolderNodeSettings instance.
 * Loading reads the framework settings into that instance and then fills the widgets. Saving
 * copies all three widgets back into it, validates it and writes it out.
 */
package com.bratavan.nodes.brevo.v3.operation.updatefolder;

import com.bratavan.nodes.brevo.v3.LabelButton;
import com.bratavan.nodes.brevo.v3.ResponseMapper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * Node dialog pane for the update folder node.
 */
class UpdateFolderNodeDialog extends NodeDialogPane {

	UpdateFolderNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	private final UpdateFolderNodeSettings nodeSettings = new UpdateFolderNodeSettings();

	private JSpinner folderId;
	private RTextScrollPane body;
	private JComboBox<ResponseMapper> resultFormat;

	/**
	 * Each row puts an east-anchored label in column 0, an empty spacer label in column 1 and the
	 * editor in column 2. Only the editor gets weightx 1 and horizontal fill, so it alone widens
	 * with the dialog. The shared constraints are reset at the start of each row because their
	 * values carry over from the row before.
	 */
	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		final GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton folderLabel = new LabelButton("Folder Id:");
		
		
		panel.add(folderLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The minimum and maximum from the settings are null, which SpinnerNumberModel treats as
		// no bound. The step is 1 and the start value is FOLDER_ID_DEFAULT_VALUE, which is 0.
		folderId = new JSpinner(new SpinnerNumberModel(UpdateFolderNodeSettings.FOLDER_ID_DEFAULT_VALUE, UpdateFolderNodeSettings.FOLDER_ID_MINIMUM_VALUE, UpdateFolderNodeSettings.FOLDER_ID_MAXIMUM_VALUE, Integer.valueOf(1)));
		panel.add(folderId, c);
		c.gridy++;

		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton bodyLabel = new LabelButton("Body:");
		
		
		panel.add(bodyLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		final RSyntaxTextArea textArea = new RSyntaxTextArea();
		textArea.setCodeFoldingEnabled(true);
		textArea.setSyntaxEditingStyle(RSyntaxTextArea.SYNTAX_STYLE_JSON);
		textArea.setAntiAliasingEnabled(true);
		body = new RTextScrollPane(textArea);
		body.setPreferredSize(new Dimension(400, 300));
		panel.add(body, c);
		c.gridy++;

		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		panel.add(new LabelButton("Result Format:"), c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		resultFormat = new JComboBox<>(UpdateFolderNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());

		
		panel.add(resultFormat, c);
		c.gridy++;

        return panel;
    }

    private void updateComponents() {
		
		
    }

    @Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
    	// The spinner model was built from Integer values, so getValue returns an Integer and the
    	// cast holds.
    	nodeSettings.folderId(((Integer) folderId.getValue()).intValue());
    	nodeSettings.body(body.getTextArea().getText());
    	// Only the mapper's identifier is stored, and getResponseMapper later finds the object
    	// again by that identifier.
    	nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
    	// Validation comes before writing, so an empty result format aborts the save with
    	// InvalidSettingsException before anything is written.
    	nodeSettings.validateSettings();
    	nodeSettings.saveSettingsTo(settings);
    }

    @Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, PortObjectSpec[] specs)
            throws NotConfigurableException {
    	nodeSettings.loadSettingsFrom(settings);
    	folderId.setValue(nodeSettings.folderId());
    	body.getTextArea().setText(nodeSettings.body());
    	// getResponseMapper throws NoSuchElementException when the loaded identifier matches no
    	// entry of MAPPERS, so a selection is only made for a known mapper.
    	resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
