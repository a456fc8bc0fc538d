/*
 * Builds the Swing configuration tab for a node that sends a partial case update, and copies
 * values between its widgets and a CasesPartialUpdateNodeSettings instance. The constructor lays
 * out four rows in a GridBagLayout: id spinner, JSON body editor, response type and result format.
 * loadSettingsFrom fills the widgets from stored settings, and saveSettingsTo reads them back,
 * validates them and writes them. Choosing a response type rebuilds the result-format list through
 * updateComponents, so only mappers that support that type can be selected.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casespartialupdate;

import com.bratavan.nodes.openlegaldata.de.LabelButton;
import com.bratavan.nodes.openlegaldata.de.ResponseMapper;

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
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * <code>NodeDialog</code> for the "CasesPartialUpdate" Node.
 * Update a case
 */
class CasesPartialUpdateNodeDialog extends NodeDialogPane {

	/**
	 * Assigned once and reused for every load and save, so it holds the values moving between the
	 * widgets and the stored settings.
	 */
	private final CasesPartialUpdateNodeSettings nodeSettings;

	private JSpinner id;

	private RTextScrollPane body;

	private JComboBox<String> responseType;

	private JComboBox<ResponseMapper> resultFormat;

	/**
	 * New pane for configuring the node dialog.
	 */
	CasesPartialUpdateNodeDialog() {
		nodeSettings = new CasesPartialUpdateNodeSettings();
		addTab("Options", createOptionsPanel());
	}

	/**
	 * Each row has three columns: a right-aligned label, an empty spacer label, and the input that
	 * takes all extra width (weightx 1.0, horizontal fill). Every row shares one constraints
	 * object, so each row resets gridx, weightx, fill and anchor before adding its components.
	 */
	private Component createOptionsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton idLabel = new LabelButton("Id:");
        panel.add(idLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // With null minimum and maximum the SpinnerNumberModel has no bounds, so any int can be
        // entered; it starts at 0 and steps by 1.
        id = new JSpinner(new SpinnerNumberModel(
        				CasesPartialUpdateNodeSettings.ID_DEFAULT_VALUE, 
        				CasesPartialUpdateNodeSettings.ID_MINIMUM_VALUE, 
        				CasesPartialUpdateNodeSettings.ID_MAXIMUM_VALUE, 
        				Integer.valueOf(1)));

        panel.add(id, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton bodyLabel = new LabelButton("Body:");
        panel.add(bodyLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The request body editor has JSON highlighting and code folding, and the scroll pane
        // gives it a preferred 400x300 size within the grid.
        RSyntaxTextArea textArea = new RSyntaxTextArea();
        textArea.setCodeFoldingEnabled(true);
        textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
        textArea.setAntiAliasingEnabled(true);
		body = new RTextScrollPane(textArea);
        body.setPreferredSize(new Dimension(400, 300));
        panel.add(body, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new JLabel("Response Type:"), c);
        c.gridx++;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        responseType = new JComboBox<>(CasesPartialUpdateNodeSettings.RESPONSE_TYPE_VALUES);
        // Each change of response type rebuilds the result-format choices, so a mapper that cannot
        // handle the new type is no longer offered.
        responseType.addActionListener(e -> updateComponents());
        panel.add(responseType, c);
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
        resultFormat = new JComboBox<>(CasesPartialUpdateNodeSettings.MAPPERS);
        // This custom renderer decides how each ResponseMapper appears in the drop-down list.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());

        panel.add(resultFormat, c);
        c.gridy++;

		return panel;
	}

	/**
	 * Rebuilds the result-format list from MAPPERS, keeping only mappers whose
	 * supportsResponseType accepts the selected response type, then tries to restore the earlier
	 * choice. With the default combo model, the first mapper added becomes selected. Selecting an
	 * object that is no longer in the list leaves that first mapper in place. So switching to a
	 * type the previous mapper rejects falls back to the first supported mapper.
	 */
	private void updateComponents() {
		Object previousSelection = resultFormat.getSelectedItem();
		resultFormat.removeAllItems();
		for (ResponseMapper mapper : CasesPartialUpdateNodeSettings.MAPPERS) {
			if (mapper.supportsResponseType((String) responseType.getSelectedItem())) {
				resultFormat.addItem(mapper);
			}
		}
		resultFormat.setSelectedItem(previousSelection);
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		// The spinner model was built from Integer arguments, so its values are Integers and this
		// cast matches.
		nodeSettings.id(((Integer)id.getValue()).intValue());

		nodeSettings.body(body.getTextArea().getText());

		nodeSettings.responseType((String)responseType.getSelectedItem());

		// Only the mapper's identifier string is stored; getResponseMapper later finds the mapper
		// again by that identifier.
		nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());

		// Validation runs before writing, so an invalid dialog state throws
		// InvalidSettingsException before anything reaches the settings object.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		// The order matters. Settings are loaded first, and the response type is set before the
		// result format. The final updateComponents call then filters the mapper list for the
		// loaded type while trying to keep the loaded mapper selected.
		nodeSettings.loadSettingsFrom(settings);
		id.setValue(nodeSettings.id());
		body.getTextArea().setText(nodeSettings.body());
		responseType.setSelectedItem(nodeSettings.responseType());
		// getResponseMapper returns an instance from the static MAPPERS array, which holds the
		// same objects the combo box holds, so this selection can find it.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		updateComponents();
	}
}
