/*
 * Builds the node's single Options tab, a three-column grid of label, empty spacer and editor for
 * the case id, the JSON body, the response type and the result format. The dialog keeps its own
 * settings object as a staging copy between the widgets and KNIME's settings store. Saving copies
 * widget values into it, validates it, then writes it out. Loading reads the store first, then
 * pushes each value into its widget and re-filters the result formats for the loaded response
 * type.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casesupdate;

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

class CasesUpdateNodeDialog extends NodeDialogPane {

	/**
	 * Staging copy reused by every save and load; it is separate from the node model's instance
	 * and only meets it through NodeSettings.
	 */
	private final CasesUpdateNodeSettings nodeSettings = new CasesUpdateNodeSettings();

	private JSpinner id;
	private RTextScrollPane body;
	private JComboBox<String> responseType;
	private JComboBox<ResponseMapper> resultFormat;

	CasesUpdateNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// One constraints object is reused for every cell, so each row must reset gridx, weightx,
		// fill and anchor, because the values from the previous cell carry over.
		final GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.gridy = 0;



		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;

		final LabelButton idLabel = new LabelButton("Id:");

		panel.add(idLabel, c);

		c.gridx ++;
		c.anchor = GridBagConstraints.WEST;
		// Empty spacer that keeps the label and editor columns aligned across all rows.
		panel.add(new JLabel(""), c);

		c.gridx ++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;

		// The settings declare null for both bounds, so the spinner is unbounded in both
		// directions, starts at 0 and steps by 1.
		id = new JSpinner(
				new SpinnerNumberModel(
						CasesUpdateNodeSettings.ID_DEFAULT_VALUE,
						CasesUpdateNodeSettings.ID_MINIMUM_VALUE,
						CasesUpdateNodeSettings.ID_MAXIMUM_VALUE,
						Integer.valueOf(1)
						)
				);

		panel.add(id, c);


		c.gridy ++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;

		final LabelButton bodyLabel = new LabelButton("Body:");
		panel.add(bodyLabel, c);
		c.gridx ++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);

		c.gridx ++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;

		// The body is edited as JSON with folding, in a scroll pane with a preferred size of
		// 400x300 so long bodies stay usable.
		RSyntaxTextArea textArea = new RSyntaxTextArea();
		textArea.setCodeFoldingEnabled(true);
		textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
		textArea.setAntiAliasingEnabled(true);
		body = new RTextScrollPane(textArea);
		body.setPreferredSize(new Dimension(400, 300));
		panel.add(body, c);


		c.gridy ++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		panel.add(new JLabel("Response Type:"), c);
		c.gridx ++;
		panel.add(new JLabel(""), c);

		c.gridx ++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		responseType = new JComboBox<String>(CasesUpdateNodeSettings.RESPONSE_TYPE_VALUES);
		// Every change of response type rebuilds the result-format list, so only mappers that
		// accept that type can be chosen.
		responseType.addActionListener(e -> updateComponents());
		panel.add(responseType, c);


		c.gridy ++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		panel.add(new LabelButton("Result Format:"), c);
		c.gridx ++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);

		c.gridx ++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// Starts with all mappers; the list is narrowed later by updateComponents.
		resultFormat = new JComboBox<ResponseMapper>(CasesUpdateNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);


		c.gridy ++;

		return panel;
	}

	/**
	 * Remembers the selection, refills the list with the mappers whose supportsResponseType
	 * accepts the chosen type, then tries to reselect. On a non-editable combo box, reselecting an
	 * item no longer in the list is ignored, so the first mapper added, which the model selects
	 * automatically, stays selected.
	 */
	private void updateComponents() {
		Object previousSelection = resultFormat.getSelectedItem();
		resultFormat.removeAllItems();
		for (ResponseMapper mapper : CasesUpdateNodeSettings.MAPPERS) {
			if (mapper.supportsResponseType((String) responseType.getSelectedItem())) {
				resultFormat.addItem(mapper);
			}

		}
		resultFormat.setSelectedItem(previousSelection);
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		// The spinner's model was built from Integer values, so its value is an Integer.
		this.nodeSettings.id((Integer) id.getValue());
		this.nodeSettings.body(body.getTextArea().getText());
		this.nodeSettings.responseType((String) responseType.getSelectedItem());
		// Only the mapper's identifier string is stored; getResponseMapper resolves it back on the
		// other side.
		this.nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

		// Validation runs before the write, so an empty result format aborts the save with
		// InvalidSettingsException and leaves the stored settings unchanged.
		this.nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		// Values are read into the staging object first, because the widgets below are filled from
		// it.
		nodeSettings.loadSettingsFrom(settings);

		id.setValue(this.nodeSettings.id());
		body.getTextArea().setText(this.nodeSettings.body());
		responseType.setSelectedItem(this.nodeSettings.responseType());
		// getResponseMapper throws if the stored identifier matches no entry in MAPPERS.
		resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());

		// Runs after both selections are set, so the loaded mapper is kept when it supports the
		// loaded response type and is otherwise replaced by the first one that does.
		this.updateComponents();
	}

}
