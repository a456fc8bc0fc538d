/*
 * Builds a single "Options" tab with three labelled rows: a campaign id spinner, a JSON editor for
 * the request body, and a result-format combo box. The dialog keeps its own settings object as a
 * buffer between the widgets and KNIME's stored settings. loadSettingsFrom reads the stored values
 * into that buffer and pushes them into the widgets. saveSettingsTo pulls the widget values back,
 * validates them and writes them out, so a validation error stops the save.
 */
package com.bratavan.nodes.brevo.v3.operation.updatecampaignstatus;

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

class UpdateCampaignStatusNodeDialog extends NodeDialogPane {
	/**
	 * Scratch copy of the settings for this dialog, filled from the widgets on save and from the
	 * stored settings on load. It is a separate instance from the one held by the node model.
	 */
	private final UpdateCampaignStatusNodeSettings nodeSettings = new UpdateCampaignStatusNodeSettings();

	private JSpinner campaignId;
	private RTextScrollPane body;
	private JComboBox<ResponseMapper> resultFormat;

	UpdateCampaignStatusNodeDialog() {
		this.addTab("Options", createOptionsPanel());
	}

	/**
	 * Each row follows one pattern: column 0 holds a right-anchored label that does not stretch,
	 * column 1 an empty label as a spacer, and column 2 the editor, which takes all extra width
	 * (weightx 1) and fills horizontally. One constraints object is changed between adds;
	 * GridBagLayout copies the constraints on each add, so later changes don't affect components
	 * already placed.
	 */
	private Component createOptionsPanel() {
		final var panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		var c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final var campaignIdLabel = new LabelButton("Campaign Id:");
		panel.add(campaignIdLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The minimum and maximum from the settings are null, which SpinnerNumberModel treats as
		// no bound, so the spinner accepts any int, stepping by 1.
		campaignId = new JSpinner(new SpinnerNumberModel(UpdateCampaignStatusNodeSettings.CAMPAIGN_ID_DEFAULT_VALUE, UpdateCampaignStatusNodeSettings.CAMPAIGN_ID_MINIMUM_VALUE, UpdateCampaignStatusNodeSettings.CAMPAIGN_ID_MAXIMUM_VALUE, Integer.valueOf(1)));
		panel.add(campaignId, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final var bodyLabel = new LabelButton("Body:");
		panel.add(bodyLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The body editor gets JSON highlighting and code folding, and its scroll pane asks for
		// 400 by 300 pixels.
		final var textArea = new RSyntaxTextArea();

		textArea.setCodeFoldingEnabled(true);
		textArea.setSyntaxEditingStyle("text/json");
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
		// The combo box lists the mapper objects themselves, not their identifiers.
		resultFormat = new JComboBox<>(UpdateCampaignStatusNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(this.resultFormat, c);

		c.gridy++;

		return panel;
	}

	private void updateComponents() {
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {

		// The cast holds because the spinner model is built from Integer values with an Integer
		// step, so it yields Integer values.
		nodeSettings.campaignId((Integer) this.campaignId.getValue());

		nodeSettings.body(this.body.getTextArea().getText());

		// Only the mapper's identifier string is stored; on load, getResponseMapper turns it back
		// into an element of MAPPERS.
		nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());

		// Validation runs before writing, so a missing result format throws
		// InvalidSettingsException and nothing is saved.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings,
			PortObjectSpec[] specs) throws NotConfigurableException {

		nodeSettings.loadSettingsFrom(settings);

		campaignId.setValue(nodeSettings.campaignId());

		body.getTextArea().setText(nodeSettings.body());

		// getResponseMapper returns an element of the same MAPPERS array the combo box was built
		// from, so the combo box finds and selects it. If the stored identifier matches no mapper,
		// NoSuchElementException is thrown here.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

		updateComponents();
	}
}
