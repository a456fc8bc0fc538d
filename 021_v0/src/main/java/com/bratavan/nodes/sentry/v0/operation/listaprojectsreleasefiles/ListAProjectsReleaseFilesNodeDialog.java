/*
 * Builds the node's "Options" tab and moves values between its widgets and a private settings
 * object. The tab has four grid rows: three text fields and a combo box of response mappers.
 * `loadSettingsFrom` reads the stored settings into `nodeSettings` and then copies them into the
 * widgets. `saveSettingsTo` copies widget values back into `nodeSettings`, validates them and
 * writes them out. The widgets are created only in `createOptionsPanel`, which the constructor
 * calls, so both load and save depend on the constructor having run.
 */
package com.bratavan.nodes.sentry.v0.operation.listaprojectsreleasefiles;

import com.bratavan.nodes.sentry.v0.LabelButton;
import com.bratavan.nodes.sentry.v0.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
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

class ListAProjectsReleaseFilesNodeDialog extends NodeDialogPane {
	/**
	 * Staging copy between the widgets and the `NodeSettings`; it is a separate instance from the
	 * one the node model holds.
	 */
	private final ListAProjectsReleaseFilesNodeSettings nodeSettings = new ListAProjectsReleaseFilesNodeSettings();

	// Components
	private JTextField organizationIdOrSlug;
	private JTextField projectIdOrSlug;
	private JTextField version;
	/**
	 * Holds the mapper objects themselves; only the selected mapper's identifier is stored in the
	 * settings.
	 */
	private JComboBox<ResponseMapper> resultFormat;

	ListAProjectsReleaseFilesNodeDialog() {
		super();
		// The panel must be built here, because this call assigns the widget fields that load and
		// save dereference.
		addTab("Options", createOptionsPanel());
	}

	/**
	 * Each row has three columns: a right-anchored label that does not stretch, an empty spacer
	 * label, and the input, which fills horizontally with weightx 1 so extra width goes to the
	 * inputs. One constraints object is reused for every cell, so weight, fill and anchor are
	 * reset at the start of each row.
	 */
	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		final GridBagConstraints constraints = new GridBagConstraints();
		// Every cell gets a 2-pixel margin on each side.
		constraints.insets = new Insets(2, 2, 2, 2);

		// row
		constraints.gridy = 0;

		// column
		constraints.gridx = 0;
		// Resets the weight and fill so the previous row's stretching input settings don't leak
		// into this label cell.
		constraints.weightx = 0.0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.EAST;
		final LabelButton organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");

		panel.add(organizationIdOrSlugLabel, constraints);

		constraints.gridx++;
		constraints.anchor = GridBagConstraints.WEST;
		// An empty label fills the middle column so every row keeps the same three-column layout.
		panel.add(new JLabel(""), constraints);

		constraints.gridx++;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.HORIZONTAL;

		// Thirty columns sets the preferred width; the horizontal fill still lets the field grow
		// with the dialog.
		organizationIdOrSlug = new JTextField(30);
		panel.add(organizationIdOrSlug, constraints);

		// row
		constraints.gridy++;

		// column
		constraints.gridx = 0;
		constraints.weightx = 0.0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.EAST;
		final LabelButton projectIdOrSlugLabel = new LabelButton("Project Id or Slug:");

		panel.add(projectIdOrSlugLabel, constraints);

		constraints.gridx++;
		constraints.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), constraints);

		constraints.gridx++;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.HORIZONTAL;

		projectIdOrSlug = new JTextField(30);
		panel.add(projectIdOrSlug, constraints);

		// row
		constraints.gridy++;

		// column
		constraints.gridx = 0;
		constraints.weightx = 0.0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.EAST;
		final LabelButton versionLabel = new LabelButton("Version:");

		panel.add(versionLabel, constraints);

		constraints.gridx++;
		constraints.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), constraints);

		constraints.gridx++;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.HORIZONTAL;

		version = new JTextField(30);
		panel.add(version, constraints);

		// row
		constraints.gridy++;

		// column
		constraints.gridx = 0;
		constraints.weightx = 0.0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.EAST;

		panel.add(new LabelButton("Result Format:"), constraints);

		constraints.gridx++;
		constraints.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), constraints);

		constraints.gridx++;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.HORIZONTAL;

		// The combo is built from the same `MAPPERS` array that `getResponseMapper` searches, so
		// loading can select the entry by instance. Before anything is loaded, the first mapper is
		// selected.
		resultFormat = new JComboBox<>(ListAProjectsReleaseFilesNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, constraints);

		// row
		constraints.gridy++;

		return panel;
	}

	/**
	 * Empty hook run at the end of loading; no widget currently depends on another.
	 */
	private void updateComponents() {
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		// apply changes
		nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
		nodeSettings.projectIdOrSlug(projectIdOrSlug.getText());
		nodeSettings.version(version.getText());
		// `getSelectedItem` returns `Object`, so the cast is needed; the stored value is the
		// identifier string that `getResponseMapper` later matches.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

		// validate and save
		nodeSettings.validateSettings();
		// Validation runs first, so an empty field throws `InvalidSettingsException` to the caller
		// and nothing is written.
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		// Keys missing from the stored settings fall back to the settings class defaults, which
		// are null for the three text values.
		nodeSettings.loadSettingsFrom(settings);
		organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
		projectIdOrSlug.setText(nodeSettings.projectIdOrSlug());
		version.setText(nodeSettings.version());
		// Selects the instance found in `MAPPERS` by its identifier. If the stored identifier
		// matches no mapper, `getResponseMapper` throws `NoSuchElementException` here.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		updateComponents();
	}
}
