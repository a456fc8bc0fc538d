/*
 * Builds the Swing options tab of the node that updates an inbound data filter, and moves values
 * between its widgets and an UpdateAnInboundDataFilterNodeSettings instance. The constructor lays
 * out one row for each setting. loadSettingsFrom fills the settings object from the stored
 * configuration and then pushes each value into its widget. saveSettingsTo reads the widgets back
 * into the settings object, validates them, and only then writes. Because the settings object sits
 * between the widgets and storage, both directions must handle the same five fields.
 */
package com.bratavan.nodes.sentry.v0.operation.updateaninbounddatafilter;

import com.bratavan.nodes.sentry.v0.LabelButton;
import com.bratavan.nodes.sentry.v0.ResponseMapper;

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

@SuppressWarnings({"java:S110", "java:S1192", "squid:S2387"})
class UpdateAnInboundDataFilterNodeDialog extends NodeDialogPane {

	// Kept for the dialog's lifetime and reused for every load and save; the node model creates
	// its own separate instance.
	private final UpdateAnInboundDataFilterNodeSettings nodeSettings = new UpdateAnInboundDataFilterNodeSettings();

	private JTextField organizationIdOrSlug;
	private JTextField projectIdOrSlug;
	private JTextField filterId;
	private RTextScrollPane body;
	private JComboBox<ResponseMapper> resultFormat;

	UpdateAnInboundDataFilterNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		final var panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// One constraints object is reused for every cell, so each row below resets gridx,
		// weightx, fill and anchor. Leaving any of them out would carry the previous cell's
		// stretch or alignment into the next label.
		final var c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton organizationLabel = new LabelButton("Organization Id or Slug:");
		panel.add(organizationLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// Each row has three columns: a right-aligned label, an empty spacer label, and the input,
		// which takes all extra width through weightx 1.
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.organizationIdOrSlug = new JTextField(30);
		panel.add(this.organizationIdOrSlug, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton projectLabel = new LabelButton("Project Id or Slug:");
		panel.add(projectLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.projectIdOrSlug = new JTextField(30);
		panel.add(this.projectIdOrSlug, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton filterLabel = new LabelButton("Filter Id:");
		panel.add(filterLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.filterId = new JTextField(30);
		panel.add(this.filterId, c);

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
		// The body is edited in a JSON syntax-highlighting editor inside a scroll pane. The field
		// keeps the scroll pane, so reads and writes go through getTextArea().
		final var bodyTextArea = new RSyntaxTextArea();
		bodyTextArea.setCodeFoldingEnabled(true);
		bodyTextArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
		bodyTextArea.setAntiAliasingEnabled(true);
		this.body = new RTextScrollPane(bodyTextArea);
		// A preferred size of 400 by 300 pixels makes the body row much taller than the
		// single-line text rows.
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
		// The combo box holds the mapper objects themselves, from the settings class's static
		// MAPPERS array, and the custom renderer decides how each one is shown.
		this.resultFormat = new JComboBox<>(UpdateAnInboundDataFilterNodeSettings.MAPPERS);
		this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(this.resultFormat, c);

		c.gridy++;

		return panel;
	}

	@SuppressWarnings("java:S2447")
	private void updateComponents() {

	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		this.nodeSettings.organizationIdOrSlug(this.organizationIdOrSlug.getText());
		this.nodeSettings.projectIdOrSlug(this.projectIdOrSlug.getText());
		this.nodeSettings.filterId(this.filterId.getText());
		this.nodeSettings.body(this.body.getTextArea().getText());
		this.nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());
		this.nodeSettings.validateSettings();
		this.nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		this.nodeSettings.loadSettingsFrom(settings);
		this.organizationIdOrSlug.setText(this.nodeSettings.organizationIdOrSlug());
		this.projectIdOrSlug.setText(this.nodeSettings.projectIdOrSlug());
		this.filterId.setText(this.nodeSettings.filterId());
		this.body.getTextArea().setText(this.nodeSettings.body());
		// This selection works because getResponseMapper returns an element of the same MAPPERS
		// array that filled the combo box.
		this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());
        updateComponents();
	}
}
