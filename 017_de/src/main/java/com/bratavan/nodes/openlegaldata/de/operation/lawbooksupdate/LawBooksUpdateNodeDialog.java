/*
 * Builds the node's single "Options" tab: an id spinner, a JSON editor for the request body, a
 * response-type choice and a result-format choice. Values move between these widgets and the
 * stored node settings through a private LawBooksUpdateNodeSettings instance. Picking a response
 * type narrows the result-format list to mappers that support it. On load, the saved widget values
 * are set first and the list is filtered last, so a still-valid saved result format stays
 * selected.
 */
package com.bratavan.nodes.openlegaldata.de.operation.lawbooksupdate;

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
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class LawBooksUpdateNodeDialog extends NodeDialogPane {
	
	/**
	 * Buffer between the widgets and the NodeSettings objects; it is filled from the widgets and
	 * validated before anything is written.
	 */
	private final LawBooksUpdateNodeSettings nodeSettings = new LawBooksUpdateNodeSettings();
	
	private JSpinner id;
	
	private RTextScrollPane body;
	
	private JComboBox<String> responseType;
	
	private JComboBox<ResponseMapper> resultFormat;
	
	LawBooksUpdateNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	/**
	 * Every row has the same three columns: a label anchored east in column 0, an empty spacer
	 * label in column 1, and the editor in column 2. Only column 2 has weightx 1, so it alone
	 * takes extra width.
	 */
	private Component createOptionsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2,2,2,2);
		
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
		// The null minimum and maximum from the settings leave the spinner unbounded, with a step
		// of 1 starting at the default 0.
		id = new JSpinner(new SpinnerNumberModel(LawBooksUpdateNodeSettings.ID_DEFAULT_VALUE, LawBooksUpdateNodeSettings.ID_MINIMUM_VALUE, LawBooksUpdateNodeSettings.ID_MAXIMUM_VALUE, Integer.valueOf(1)));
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
		// The body editor has JSON highlighting and code folding and a preferred size of 400×300
		// pixels.
		RSyntaxTextArea textArea = new RSyntaxTextArea();
		textArea.setCodeFoldingEnabled(true);
		textArea.setSyntaxEditingStyle("text/json");
		textArea.setAntiAliasingEnabled(true);
		body = new RTextScrollPane(textArea);
		body.setPreferredSize(new Dimension(400,300));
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
		responseType = new JComboBox<>(LawBooksUpdateNodeSettings.RESPONSE_TYPE_VALUES);
		// Each change of response type rebuilds the result-format list through updateComponents.
		responseType.addActionListener(e -> {updateComponents();});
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
		// The list starts with every mapper and is only filtered after the first response-type
		// event or load.
		resultFormat = new JComboBox<>(LawBooksUpdateNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);
		
		c.gridy++;
		return panel;
	}

	/**
	 * Keeps the current result format when the new response type still supports it. Otherwise the
	 * first supported mapper stays selected, because it was selected when it was added to the
	 * emptied list. If no mapper supports the type, the list stays empty.
	 */
	private void updateComponents() {
		Object previousSelection = resultFormat.getSelectedItem();
		resultFormat.removeAllItems();
        for (ResponseMapper mapper : LawBooksUpdateNodeSettings.MAPPERS) {
            if (mapper.supportsResponseType((String) responseType.getSelectedItem())) {
            	resultFormat.addItem(mapper);
            }
        }
        resultFormat.setSelectedItem(previousSelection);
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		// The cast relies on the spinner model holding Integer values.
		nodeSettings.id((int) id.getValue());
		nodeSettings.body(body.getTextArea().getText());
		nodeSettings.responseType((String) responseType.getSelectedItem());
		// Only the mapper's identifier string is stored; the settings resolve it back to a mapper
		// through getResponseMapper.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

		// Validating before writing makes the dialog refuse to close with an empty result format.
		nodeSettings.validateSettings();

		nodeSettings.saveSettingsTo(settings);
	}
	
	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		id.setValue(nodeSettings.id());
		body.getTextArea().setText(nodeSettings.body());
		responseType.setSelectedItem(nodeSettings.responseType());
		// Selecting the saved mapper before updateComponents lets the filter keep it.
		// getResponseMapper throws if the stored identifier matches no mapper.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		updateComponents();
	}
	
}
