/*
 * Swing options dialog for a KNIME node that edits an annotation label update: an integer id, a
 * JSON request body, the Accept media type and the result format. A settings object sits between
 * the widgets and the stored settings: loadSettingsFrom copies its values into the widgets, and
 * saveSettingsTo copies the widgets back, validates them and writes them out. Choosing a response
 * type re-filters the result-format combo box to the mappers that support that type and keeps the
 * earlier choice if it is still listed.
 */
package com.bratavan.nodes.openlegaldata.de.operation.annotationlabelsupdate;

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

class AnnotationLabelsUpdateNodeDialog extends NodeDialogPane {

	/**
	 * Working copy of the settings, created once and reused by every load and save of this dialog.
	 */
	private final AnnotationLabelsUpdateNodeSettings nodeSettings = new AnnotationLabelsUpdateNodeSettings();
	private JSpinner id;
	private RTextScrollPane body;
	private JComboBox<String> responseType;
	private JComboBox<ResponseMapper> resultFormat;

	AnnotationLabelsUpdateNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

		// Row: id
		c.gridy = 0;
		// Each row has three cells: a label anchored east in column 0, an empty spacer label in
		// column 1, and the input in column 2. Only the input gets weightx 1 and horizontal fill,
		// so it takes any extra width.
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton idLabel = new LabelButton("Id:");
		panel.add(idLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// Both bounds come from the settings class, where they are null, and SpinnerNumberModel
		// treats a null bound as no limit. The step is 1.
		id = new JSpinner(new SpinnerNumberModel(AnnotationLabelsUpdateNodeSettings.ID_DEFAULT_VALUE,
				AnnotationLabelsUpdateNodeSettings.ID_MINIMUM_VALUE,
				AnnotationLabelsUpdateNodeSettings.ID_MAXIMUM_VALUE, Integer.valueOf(1)));
		panel.add(id, c);

		// Row: body
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton bodyLabel = new LabelButton("Body:");
		panel.add(bodyLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The body editor gets JSON highlighting and code folding. saveSettingsTo reads its text
		// back through the scroll pane's getTextArea.
		RSyntaxTextArea textArea = new RSyntaxTextArea();
		textArea.setCodeFoldingEnabled(true);
		textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
		textArea.setAntiAliasingEnabled(true);
		body = new RTextScrollPane(textArea);
		body.setPreferredSize(new Dimension(400, 300));
		panel.add(body, c);

		// Row: responseType
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		panel.add(new JLabel("Response Type:"), c);

		c.gridx++;
		panel.add(new JLabel(""), c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		responseType = new JComboBox<>(AnnotationLabelsUpdateNodeSettings.RESPONSE_TYPE_VALUES);
		// Each selection change in this box rebuilds the result-format list, so only mappers that
		// accept the chosen media type can be picked.
		responseType.addActionListener(e -> {
			updateComponents();
		});
		panel.add(responseType, c);

		// Row: resultFormat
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
		// At construction every mapper is listed. Filtering happens only in updateComponents.
		resultFormat = new JComboBox<>(AnnotationLabelsUpdateNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);

		c.gridy++;

		return panel;
	}

	/**
	 * Remembers the selected mapper, empties the box and re-adds only the mappers from MAPPERS
	 * whose supportsResponseType accepts the current response type, then reselects the remembered
	 * one. If that mapper was filtered out, the box keeps the selection it got while items were
	 * re-added.
	 */
	private void updateComponents() {
		ResponseMapper selection = (ResponseMapper) resultFormat.getSelectedItem();
		resultFormat.removeAllItems();
		for (ResponseMapper mapper : AnnotationLabelsUpdateNodeSettings.MAPPERS) {
			if (mapper.supportsResponseType((String) responseType.getSelectedItem())) {
				resultFormat.addItem(mapper);
			}
		}
		resultFormat.setSelectedItem(selection);
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.id((int) id.getValue());
		nodeSettings.body(body.getTextArea().getText());
		nodeSettings.responseType((String) responseType.getSelectedItem());
		// Only the mapper's identifier is stored. The model looks it up again in MAPPERS through
		// getResponseMapper.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		// Validation runs before anything is written, so an empty result format raises
		// InvalidSettingsException and leaves the stored settings untouched.
		nodeSettings.validateSettings();

		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);

		id.setValue(nodeSettings.id());
		body.getTextArea().setText(nodeSettings.body());
		// The response type is set before the result format so the later updateComponents call
		// filters against the loaded type.
		responseType.setSelectedItem(nodeSettings.responseType());
		// getResponseMapper finds the mapper whose identifier equals the stored string. If none
		// matches it throws NoSuchElementException.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

		// Runs after both selections are set, so the mapper list matches the loaded response type
		// and the loaded mapper stays selected when it supports that type.
		updateComponents();
	}
}
