/*
 * Builds the node's single "Options" tab: a row of a number spinner for the id, a JSON editor for
 * the request body, a response type combo box and a result format combo box. loadSettingsFrom
 * fills a private settings object from the stored settings and then pushes its values into the
 * widgets. saveSettingsTo does the reverse, validates, and writes. Whenever the response type
 * changes, updateComponents rebuilds the result format list so that it only offers mappers
 * supporting that type.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casemarkerspartialupdate;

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
 * <code>NodeDialog</code> for the "CaseMarkersPartialUpdate" Node.
 * Partial update CaseMarkers
 *
 */
class CaseMarkersPartialUpdateNodeDialog extends NodeDialogPane {

    /**
     * Dialog-owned staging copy of the settings, separate from the model's instance; values pass
     * through it between the widgets and NodeSettings.
     */
    private final CaseMarkersPartialUpdateNodeSettings nodeSettings =
        new CaseMarkersPartialUpdateNodeSettings();

    private JSpinner id;

    private RTextScrollPane body;

    private JComboBox<String> responseType;

    private JComboBox<ResponseMapper> resultFormat;


    CaseMarkersPartialUpdateNodeDialog() {
    	addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
    	var panel = new JPanel(new GridBagLayout());
    	panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    	// One constraints object is reused for every cell, so each row resets gridx, weightx, fill
    	// and anchor; otherwise values from the previous cell would carry over.
    	var constraints = new GridBagConstraints();
    	constraints.insets = new Insets(2, 2, 2, 2);
    	constraints.gridy = 0;

        constraints.gridx = 0;
        constraints.weightx = 0.0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final var idLabel = new LabelButton("Id:");
        panel.add(idLabel, constraints);

        // An empty label fills the middle column so every row has the same three-column layout.
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);

        constraints.gridx++;
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // The minimum and maximum constants are null, so the spinner has no bounds; the step is 1
        // and the values are Integers.
        id = new JSpinner(new SpinnerNumberModel(CaseMarkersPartialUpdateNodeSettings.ID_DEFAULT_VALUE, CaseMarkersPartialUpdateNodeSettings.ID_MINIMUM_VALUE, CaseMarkersPartialUpdateNodeSettings.ID_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(id, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0.0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final var bodyLabel = new LabelButton("Body:");
        panel.add(bodyLabel, constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);

        constraints.gridx++;
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // The body editor highlights and folds JSON; its text is stored verbatim, with no parsing
        // in the dialog.
        var bodyTextArea = new RSyntaxTextArea();
        bodyTextArea.setCodeFoldingEnabled(true);
        bodyTextArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
        bodyTextArea.setAntiAliasingEnabled(true);
        body = new RTextScrollPane(bodyTextArea);
        body.setPreferredSize(new Dimension(400, 300));
        panel.add(body, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0.0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        panel.add(new JLabel("Response Type:"), constraints);

        constraints.gridx++;
        panel.add(new JLabel(""), constraints);

        constraints.gridx++;
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        responseType = new JComboBox<>(CaseMarkersPartialUpdateNodeSettings.RESPONSE_TYPE_VALUES);
        // Every change of response type, including the programmatic one in loadSettingsFrom,
        // re-filters the result format list.
        responseType.addActionListener(e -> updateComponents());
        panel.add(responseType, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0.0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);

        constraints.gridx++;
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // Starts out listing every mapper; filtering by response type happens only once
        // updateComponents runs.
        resultFormat = new JComboBox<ResponseMapper>(CaseMarkersPartialUpdateNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, constraints);


        constraints.gridy++;

        return panel;
    }

    private void updateComponents() {
    	// The selection is captured first because removeAllItems clears it.
    	var previousSelection = resultFormat.getSelectedItem();
    	resultFormat.removeAllItems();
    	for (final var mapper : CaseMarkersPartialUpdateNodeSettings.MAPPERS) {
    		if (mapper.supportsResponseType((String) responseType.getSelectedItem())) {
    			resultFormat.addItem(mapper);
    		}
    	}
    	// For a non-editable combo box this only takes effect if the previous mapper is still in
    	// the list; otherwise the first added (supported) mapper stays selected.
    	resultFormat.setSelectedItem(previousSelection);
    }


    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings)
            throws InvalidSettingsException {
    	// The cast holds because the spinner model was built with Integer default and step values.
    	nodeSettings.id((Integer) id.getValue());
		nodeSettings.body(body.getTextArea().getText());
		nodeSettings.responseType((String) responseType.getSelectedItem());
		// The chosen mapper's identifier string is persisted, not the mapper object; the model
		// looks the mapper up again by that identifier.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		// Validation runs before writing, so a missing result format raises
		// InvalidSettingsException and nothing is saved.
		nodeSettings.validateSettings();
    	nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings,
            final PortObjectSpec[] specs) throws NotConfigurableException {
    	nodeSettings.loadSettingsFrom(settings);
    	id.setValue(nodeSettings.id());
		body.getTextArea().setText(nodeSettings.body());
		// Selecting the response type fires the listener, which re-filters the result formats
		// before the stored mapper is selected below.
		responseType.setSelectedItem(nodeSettings.responseType());
		// The mapper is resolved from the loaded identifier by searching the mapper list.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
	    // A final rebuild makes the list match the loaded response type, keeping the loaded mapper
	    // if that type supports it.
	    updateComponents();
    }

}
