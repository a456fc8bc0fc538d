/*
 * Builds a one-tab KNIME settings dialog with four rows: an id spinner, a JSON editor for the
 * request body, a response-type combo box and a result-format combo box. Values travel through a
 * private settings object. loadSettingsFrom fills that object from the stored settings and copies
 * its values into the widgets. saveSettingsTo copies the widget values back, validates them and
 * writes them out. Changing the response type rebuilds the result-format list so that it offers
 * only the mappers supporting that type.
 */
package com.bratavan.nodes.openlegaldata.de.operation.caseannotationspartialupdate;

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

class CaseAnnotationsPartialUpdateNodeDialog extends NodeDialogPane {
	/**
	 * Working copy used only by this dialog; the model keeps its own instance and sees these
	 * values only through what saveSettingsTo writes.
	 */
	private final CaseAnnotationsPartialUpdateNodeSettings nodeSettings = new CaseAnnotationsPartialUpdateNodeSettings();

	private JSpinner id;
	private RTextScrollPane body;
	private JComboBox<String> responseType;
	/**
	 * Holds ResponseMapper objects, but only the selected mapper's identifier string is stored in
	 * the settings.
	 */
	private JComboBox<ResponseMapper> resultFormat;

	CaseAnnotationsPartialUpdateNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		final GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

		// row 0 – path parameter «id»
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton idLabel = new LabelButton("Id:");
		panel.add(idLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// The empty label fills column 1, so in every row the input widget lands in column 2, the
		// one that takes the extra width.
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		// A null minimum and maximum leave the spinner unbounded, so negative ids can be entered;
		// the step is 1 and the start value is 0.
		this.id = new JSpinner(new SpinnerNumberModel(CaseAnnotationsPartialUpdateNodeSettings.ID_DEFAULT_VALUE, CaseAnnotationsPartialUpdateNodeSettings.ID_MINIMUM_VALUE, CaseAnnotationsPartialUpdateNodeSettings.ID_MAXIMUM_VALUE, Integer.valueOf(1)));
		panel.add(id, c);

		// row 1 – body parameter
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton bodyLabel = new LabelButton("Body:");
		panel.add(bodyLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		final RSyntaxTextArea textArea = new RSyntaxTextArea();
		textArea.setCodeFoldingEnabled(true);
		textArea.setSyntaxEditingStyle(RSyntaxTextArea.SYNTAX_STYLE_JSON);
		textArea.setAntiAliasingEnabled(true);
		body = new RTextScrollPane(textArea);
		// With fill HORIZONTAL and no vertical weight, this preferred size fixes the editor's
		// height at 300 pixels.
		body.setPreferredSize(new Dimension(400, 300));
		panel.add(body, c);

		// row 2 – response type selection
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
		responseType = new JComboBox<>(CaseAnnotationsPartialUpdateNodeSettings.RESPONSE_TYPE_VALUES);
		// The listener is added after the constructor has selected the first item, so that initial
		// selection does not run updateComponents while resultFormat is still null.
		responseType.addActionListener(event -> updateComponents());
		panel.add(responseType, c);

		// row 3 – result format selection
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
		resultFormat = new JComboBox<>(CaseAnnotationsPartialUpdateNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);

		c.gridy++;

		return panel;
	}

	/**
	 * Refills the format list with the MAPPERS entries that support the current response type, in
	 * MAPPERS order. The old selection is restored only if it is still in the list. Otherwise the
	 * item that DefaultComboBoxModel selected when the first element was added stays selected.
	 */
	private void updateComponents() {
		final var previousSelection = resultFormat.getSelectedItem();
		resultFormat.removeAllItems();
		for (var m: CaseAnnotationsPartialUpdateNodeSettings.MAPPERS) {
			if (m.supportsResponseType((String) responseType.getSelectedItem())) {
				resultFormat.addItem(m);
			}
		}
		resultFormat.setSelectedItem(previousSelection);
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.id((int) id.getValue());
		nodeSettings.body(body.getTextArea().getText());
		nodeSettings.responseType((String) responseType.getSelectedItem());
		// Only the identifier is saved; the model later resolves it back to a mapper through
		// getResponseMapper.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		
		// Validation runs before anything is written, so an empty result format aborts the save
		// with InvalidSettingsException.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		// Keys missing from the stored settings fall back to the defaults of the settings class.
		nodeSettings.loadSettingsFrom(settings);

		id.setValue(nodeSettings.id());
		body.getTextArea().setText(nodeSettings.body());
		// Changing the selection fires the action listener, which filters the format list against
		// this response type.
		responseType.setSelectedItem(nodeSettings.responseType());
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

		// Runs the filtering again once both selections are set. The loaded format then stays
		// selected if the loaded response type supports it.
		updateComponents();
	}
}
