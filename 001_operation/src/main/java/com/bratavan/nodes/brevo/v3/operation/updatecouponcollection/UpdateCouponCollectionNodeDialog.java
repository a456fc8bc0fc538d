/*
 * Builds the single Options tab where the user edits the collection id, a JSON request body and
 * the result format, and copies these between Swing widgets and an
 * UpdateCouponCollectionNodeSettings object. Loading fills the settings object from the stored
 * settings and then pushes its values into the widgets. Saving goes the other way and validates
 * before writing, so bad input is rejected when the dialog is applied. The body editor is an
 * RSyntaxTextArea in JSON mode inside a scroll pane, and its text is read back through that scroll
 * pane on save.
 */
package com.bratavan.nodes.brevo.v3.operation.updatecouponcollection;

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
import javax.swing.JTextField;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class UpdateCouponCollectionNodeDialog extends NodeDialogPane {

	/**
	 * Scratch settings object reused by every load and save; between the two, the widgets hold the
	 * user's edits, not this object.
	 */
	private final UpdateCouponCollectionNodeSettings nodeSettings = new UpdateCouponCollectionNodeSettings();

	private JTextField id;

	private RTextScrollPane body;

	private JComboBox<ResponseMapper> resultFormat;

	UpdateCouponCollectionNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	/**
	 * Lays out three rows on a GridBagLayout: a right-aligned label in column 0, an empty label in
	 * column 1, and an input in column 2 that takes all extra width (weightx 1, horizontal fill).
	 */
	private Component createOptionsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

		c.gridy = 0;

		// One constraints object is shared by every cell, so weightx, fill and anchor are reset at
		// the start of each row; otherwise the stretched settings of the previous row's input
		// would carry over to the next label.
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
		this.id = new JTextField(30);
		panel.add(this.id, c);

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
		RSyntaxTextArea textArea = new RSyntaxTextArea();
		textArea.setCodeFoldingEnabled(true);
		// JSON highlighting only affects display; the text is checked against the schema when the
		// settings are saved.
		textArea.setSyntaxEditingStyle(org.fife.ui.rsyntaxtextarea.SyntaxConstants.SYNTAX_STYLE_JSON);
		textArea.setAntiAliasingEnabled(true);
		this.body = new RTextScrollPane(textArea);
		// Gives the editor a 400 by 300 starting area; the row still stretches horizontally with
		// the panel.
		this.body.setPreferredSize(new Dimension(400, 300));
		panel.add(this.body, c);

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
		// The items are the settings' own MAPPERS instances, the same ones getResponseMapper
		// returns, so setSelectedItem in loadSettingsFrom matches one of them.
		this.resultFormat = new JComboBox<ResponseMapper>(UpdateCouponCollectionNodeSettings.MAPPERS);
		this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(this.resultFormat, c);

		c.gridy++;

		return panel;
	}

	private void updateComponents() {
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		// Widgets are copied into the settings object before validation, so validation sees what
		// the user typed; if validateSettings throws, nothing is written.
		nodeSettings.id(this.id.getText());
		nodeSettings.body(this.body.getTextArea().getText());
		// The mapper is stored by its identifier string; the cast relies on the combo box holding
		// only ResponseMapper items, as built in createOptionsPanel.
		nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		// Absent keys fall back to defaults inside loadSettingsFrom, so a fresh node still fills
		// every widget.
		nodeSettings.loadSettingsFrom(settings);
		this.id.setText(nodeSettings.id());
		this.body.getTextArea().setText(nodeSettings.body());
		// If the stored identifier matches no mapper, getResponseMapper throws before any
		// selection is made.
		this.resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		updateComponents();
	}
}
