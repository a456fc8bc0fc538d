/*
 * Builds the node's settings dialog: one "Options" tab laid out as a grid with one row per request
 * parameter, followed by a result-format chooser. saveSettingsTo copies every widget value into a
 * private settings object, validates it, and only then writes it out. loadSettingsFrom works the
 * other way round: it reads into the settings object, fills the widgets from it, and then calls
 * updateComponents. Each multi-value parameter has a checkbox, and only the checkbox state decides
 * whether its ArrayInput is enabled; clicking the row's label flips that checkbox.
 */
package com.bratavan.nodes.sentry.v0.operation.retrievestatusesofreleasethresholdsalpha;

import com.bratavan.nodes.sentry.v0.ArrayInput;
import com.bratavan.nodes.sentry.v0.LabelButton;
import com.bratavan.nodes.sentry.v0.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class RetrieveStatusesOfReleaseThresholdsAlphaNodeDialog extends NodeDialogPane {

	/**
	 * Dialog-side staging copy of the settings, used to move values between the widgets and
	 * NodeSettings. It is a separate instance from the one the node model holds.
	 */
	private final RetrieveStatusesOfReleaseThresholdsAlphaNodeSettings nodeSettings;

    private JTextField organizationIdOrSlug;

    private JTextField start;

    private JTextField end;

    private ArrayInput environment;

    /**
     * Controls only whether the environment ArrayInput is enabled and what flag is saved. The
     * values themselves are saved whether or not it is ticked.
     */
    private JCheckBox environmentEnabled;

    private ArrayInput projectSlug;

    private JCheckBox projectSlugEnabled;

    private ArrayInput release;

    private JCheckBox releaseEnabled;

    private JComboBox<ResponseMapper> resultFormat;

	RetrieveStatusesOfReleaseThresholdsAlphaNodeDialog() {
		super();
		nodeSettings = new RetrieveStatusesOfReleaseThresholdsAlphaNodeSettings();
		// The panel and every field are created here, before any loadSettingsFrom call, so the
		// load and save methods can assume the widgets exist.
		addTab("Options", createOptionsPanel());
	}

	/**
	 * Each row has three cells. Column 0 holds the right-aligned label. Column 1 holds a checkbox,
	 * or an empty JLabel placeholder so the columns line up. Column 2 holds the input with weightx
	 * 1, so it takes all the extra width.
	 */
	private Component createOptionsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // A single constraints object is reused for every cell. Each row therefore has to reset
        // weightx, fill and anchor in column 0, otherwise the previous row's HORIZONTAL fill and
        // weight would carry over into the label cell.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
		final LabelButton organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
        panel.add(organizationIdOrSlugLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // Required fields have no enable checkbox, so an empty label fills column 1 in this row.
        panel.add(new JLabel(), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        organizationIdOrSlug = new JTextField(30);
        panel.add(organizationIdOrSlug, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
		final LabelButton startLabel = new LabelButton("Start:");
        panel.add(startLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        start = new JTextField(30);
        panel.add(start, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
		final LabelButton endLabel = new LabelButton("End:");
        panel.add(endLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        end = new JTextField(30);
        panel.add(end, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
		final LabelButton environmentLabel = new LabelButton("Environment:");
        panel.add(environmentLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        environmentEnabled = new JCheckBox();
        // Clicking the checkbox directly re-syncs the enabled state of all inputs.
        environmentEnabled.addActionListener(e -> updateComponents());
        // Lets the label act as a toggle. setSelected does not fire the checkbox's ActionListener,
        // so updateComponents has to be called explicitly after flipping it.
        environmentLabel.addActionListener(
        		e -> {
        			environmentEnabled.setSelected(!environmentEnabled.isSelected());
        			updateComponents();
        		});
        panel.add(environmentEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        environment = new ArrayInput();
        panel.add(environment, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
		final LabelButton projectSlugLabel = new LabelButton("Project Slug:");
        panel.add(projectSlugLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        projectSlugEnabled = new JCheckBox();
        projectSlugEnabled.addActionListener(e -> updateComponents());
        projectSlugLabel.addActionListener(
        		e -> {
        			projectSlugEnabled.setSelected(!projectSlugEnabled.isSelected());
        			updateComponents();
        		});
        panel.add(projectSlugEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        projectSlug = new ArrayInput();
        panel.add(projectSlug, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
		final LabelButton releaseLabel = new LabelButton("Release:");
        panel.add(releaseLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        releaseEnabled = new JCheckBox();
        releaseEnabled.addActionListener(e -> updateComponents());
        releaseLabel.addActionListener(
        		e -> {
        			releaseEnabled.setSelected(!releaseEnabled.isSelected());
        			updateComponents();
        		});
        panel.add(releaseEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        release = new ArrayInput();
        panel.add(release, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
		panel.add(new LabelButton("Result Format:"), c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo is filled from the shared MAPPERS array, so its items are the same instances
        // that getResponseMapper returns. That is what lets setSelectedItem in loadSettingsFrom
        // find a match. With a non-empty array the first mapper starts out selected.
        resultFormat = new JComboBox<>(RetrieveStatusesOfReleaseThresholdsAlphaNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

		return panel;
	}

	/**
	 * Enables each optional ArrayInput from its checkbox. Required text fields have no checkbox
	 * and are never disabled here.
	 */
	private void updateComponents() {
        environment.setEnabled(environmentEnabled.isSelected());
        projectSlug.setEnabled(projectSlugEnabled.isSelected());
        release.setEnabled(releaseEnabled.isSelected());
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		// Validation runs only after all values are copied, and before anything is written. An
		// empty "Organization Id or Slug", "Start" or "End" field throws InvalidSettingsException
		// and nothing is saved.
		nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
		nodeSettings.start(start.getText());
		nodeSettings.end(end.getText());
		nodeSettings.environment(environment.getValues());
		nodeSettings.environmentEnabled(environmentEnabled.isSelected());
		nodeSettings.projectSlug(projectSlug.getValues());
		nodeSettings.projectSlugEnabled(projectSlugEnabled.isSelected());
		nodeSettings.release(release.getValues());
		nodeSettings.releaseEnabled(releaseEnabled.isSelected());
		// The cast relies on the combo holding only ResponseMapper items. Only the mapper's
		// identifier string is stored, not the object.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		// Loading into nodeSettings first means any missing key falls back to that class's
		// defaults before the widgets are filled.
		nodeSettings.loadSettingsFrom(settings);
		organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
		start.setText(nodeSettings.start());
		end.setText(nodeSettings.end());
		environment.setValues(nodeSettings.environment());
		environmentEnabled.setSelected(nodeSettings.environmentEnabled());
		projectSlug.setValues(nodeSettings.projectSlug());
		projectSlugEnabled.setSelected(nodeSettings.projectSlugEnabled());
		release.setValues(nodeSettings.release());
		releaseEnabled.setSelected(nodeSettings.releaseEnabled());
		// getResponseMapper throws NoSuchElementException if the stored identifier matches no
		// entry in MAPPERS.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Needed because the setSelected calls above do not fire the checkbox listeners. Without
        // this line, the enabled state of the inputs would not match the loaded flags.
        updateComponents();
	}

}
