/*
 * Builds the node's dialog: one "Options" tab with labelled rows for the child identifier, a JSON
 * body editor and the result format. Loading fills the dialog's own CreateChildDomainNodeSettings
 * from the framework settings and then the widgets. Saving goes the other way: it pushes widget
 * values into that object, validates them and only then writes them out, so invalid input is
 * rejected before anything is stored.
 */
package com.bratavan.nodes.brevo.v3.operation.createchilddomain;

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
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class CreateChildDomainNodeDialog extends NodeDialogPane {

	/**
	 * Separate from the model's settings object; the two exchange values only through the
	 * NodeSettings passed to save and load.
	 */
	private final CreateChildDomainNodeSettings nodeSettings = new CreateChildDomainNodeSettings();

	private JTextField childIdentifier;

	private RTextScrollPane body;

	private JComboBox<ResponseMapper> resultFormat;

	CreateChildDomainNodeDialog() {
		this.addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// One constraints object is reused for every cell, and GridBagLayout copies it on each
		// add, so every row resets gridx, weightx, fill and anchor before placing its cells.
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.gridy = 0;

		{
			// Each row has three columns: a right-aligned label with no extra width, an empty
			// spacer label, and the input widget with weightx 1 and horizontal fill so it takes
			// all spare width.
			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			LabelButton childIdentifierLabel = new LabelButton("Child Identifier:");
			panel.add(childIdentifierLabel, c);

			c.gridx++;
			c.anchor = GridBagConstraints.WEST;
			panel.add(new JLabel(""), c);

			c.gridx++;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			this.childIdentifier = new JTextField(30);
			panel.add(this.childIdentifier, c);
		}
		{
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
			// Gives the body JSON highlighting and folding; the dialog keeps the wrapping scroll
			// pane, so reads and writes go through getTextArea().
			final var bodyTextArea = new RSyntaxTextArea();
			bodyTextArea.setCodeFoldingEnabled(true);
			bodyTextArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
			bodyTextArea.setAntiAliasingEnabled(true);
			this.body = new RTextScrollPane(bodyTextArea);
			this.body.setPreferredSize(new Dimension(400, 300));
			panel.add(this.body, c);
		}
		{
			c.gridy++;

			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			LabelButton resultFormatLabel = new LabelButton("Result Format:");
			panel.add(resultFormatLabel, c);

			c.gridx++;
			c.anchor = GridBagConstraints.WEST;
			panel.add(new JLabel(""), c);

			c.gridx++;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			// Items are the same MAPPERS instances that getResponseMapper returns, so
			// setSelectedItem during loading can match the stored mapper.
			this.resultFormat = new JComboBox<>(CreateChildDomainNodeSettings.MAPPERS);
			this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
			panel.add(this.resultFormat, c);
		}

		c.gridy++;

		return panel;
	}

	private void updateComponents() {
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		// If validateSettings throws, saveSettingsTo is never reached and nothing is written.
		this.nodeSettings.childIdentifier(this.childIdentifier.getText());
		this.nodeSettings.body(this.body.getTextArea().getText());
		this.nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());

		this.nodeSettings.validateSettings();

		this.nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
			throws NotConfigurableException {
		this.nodeSettings.loadSettingsFrom(settings);
		this.childIdentifier.setText(this.nodeSettings.childIdentifier());
		this.body.getTextArea().setText(this.nodeSettings.body());
		this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());

		updateComponents();
	}
}
