/*
 * Builds the node's settings dialog: a single "Options" tab with one row per setting (organization
 * id or slug, team id, JSON body, result format). The dialog keeps its own settings object,
 * separate from the model's. loadSettingsFrom copies stored values into the Swing components.
 * saveSettingsTo reads the components back, validates the whole set and only then writes it out.
 * An invalid entry therefore stops the dialog from applying its values.
 */
package com.bratavan.nodes.sentry.v0.operation.updateateamsattributes;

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
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * <code>NodeDialog</code> for the "UpdateATeamsAttributes" Node.
 */
class UpdateATeamsAttributesNodeDialog extends NodeDialogPane {

	/**
	 * Dialog-side copy of the settings. It is filled from the components on save and from stored
	 * settings on load, and is never shared with the node model.
	 */
	private final UpdateATeamsAttributesNodeSettings nodeSettings = new UpdateATeamsAttributesNodeSettings();

	/**
	 * Input components. They are created in createOptionsPanel, which the constructor calls, so
	 * they are non-null by the time either settings method runs.
	 */
	private JTextField organizationIdOrSlug;
	private JSpinner teamId;
	private RTextScrollPane body;
	private JComboBox<ResponseMapper> resultFormat;

	UpdateATeamsAttributesNodeDialog() {
		 // The panel must be built before any load or save call, because both methods dereference
		 // the component fields created here.
		 addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
	    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

	 	// One constraints object is reused for every cell. Each row resets gridx, weightx, fill
	 	// and anchor, or values from the previous cell would carry over. Each row has three
	 	// columns: a right-aligned label, an empty spacer label, and the input, which takes all
	 	// extra width (weightx 1) and stretches horizontally.
	 	GridBagConstraints c = new GridBagConstraints();
	 	c.insets = new Insets(2, 2, 2, 2);
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
		panel.add(organizationIdOrSlugLabel, c);
		c.gridx = c.gridx + 1;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx = c.gridx + 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		organizationIdOrSlug = new JTextField(30);
		panel.add(this.organizationIdOrSlug, c);


		c.gridy = c.gridy + 1;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton teamIdLabel = new LabelButton("Team Id:");
		panel.add(teamIdLabel, c);
		c.gridx = c.gridx + 1;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx = c.gridx + 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The default, minimum and maximum are Integers; the minimum and maximum are null, so the
		// spinner is unbounded in both directions and steps by 1. Because the model holds Integer
		// values, saveSettingsTo can cast getValue() to Integer.
		teamId = new JSpinner(new SpinnerNumberModel(UpdateATeamsAttributesNodeSettings.TEAM_ID_DEFAULT_VALUE,
				UpdateATeamsAttributesNodeSettings.TEAM_ID_MINIMUM_VALUE, UpdateATeamsAttributesNodeSettings.TEAM_ID_MAXIMUM_VALUE, Integer.valueOf(1)));
		panel.add(this.teamId, c);


		c.gridy = c.gridy + 1;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton bodyLabel = new LabelButton("Body:");
		panel.add(bodyLabel, c);
		c.gridx = c.gridx + 1;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx = c.gridx + 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The body editor uses JSON syntax highlighting with code folding. It sits inside a scroll
		// pane that prefers 400 by 300 pixels, and the scroll pane is what the panel and the
		// settings methods hold.
		final RSyntaxTextArea bodyTextArea = new RSyntaxTextArea();
		bodyTextArea.setCodeFoldingEnabled(true);
		bodyTextArea.setSyntaxEditingStyle("text/json");
		bodyTextArea.setAntiAliasingEnabled(true);
		this.body = new RTextScrollPane(bodyTextArea);
		this.body.setPreferredSize(new Dimension(400, 300));
		panel.add(this.body, c);


		c.gridy = c.gridy + 1;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		panel.add(new LabelButton("Result Format:"), c);
		c.gridx = c.gridx + 1;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx = c.gridx + 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The choices come straight from the settings class's MAPPERS array. The custom renderer
		// controls how each ResponseMapper is displayed.
		this.resultFormat = new JComboBox<>(UpdateATeamsAttributesNodeSettings.MAPPERS);
		this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(this.resultFormat, c);

		c.gridy = c.gridy + 1;

		return panel;
	}

	private void updateComponents() {
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		// The selected mapper is stored by its identifier string, not as an object.
		// validateSettings runs before anything is written, so the output settings never receive a
		// set that fails its checks.
		nodeSettings.organizationIdOrSlug(this.organizationIdOrSlug.getText());
		nodeSettings.teamId(((Integer)this.teamId.getValue()).intValue());
		nodeSettings.body(this.body.getTextArea().getText());
		nodeSettings.resultFormat(((ResponseMapper)this.resultFormat.getSelectedItem()).identifier());
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
			throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		// Setting the result format selects the mapper whose identifier matches the stored string.
		// getResponseMapper throws if no entry in MAPPERS has that identifier.
		this.organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());		
		this.teamId.setValue(nodeSettings.teamId());
		this.body.getTextArea().setText(nodeSettings.body());
		this.resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		updateComponents();
	}
}
