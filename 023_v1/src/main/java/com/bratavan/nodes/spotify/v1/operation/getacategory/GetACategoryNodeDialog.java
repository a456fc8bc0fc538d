/*
 * Builds a Swing "Options" tab with a category id field, a locale field gated by a checkbox and a
 * result-format combo box, and copies values between those widgets and a GetACategoryNodeSettings
 * object. Loading fills the settings object first, then the widgets, then calls updateComponents
 * so the locale field's enabled state matches its checkbox. Saving goes the other way: widgets
 * into the settings object, validation, then writing to the framework's settings. Each row uses
 * three grid columns: a right-aligned label, a middle slot holding the checkbox or an empty
 * placeholder, and a stretched input.
 */
package com.bratavan.nodes.spotify.v1.operation.getacategory;

import com.bratavan.nodes.spotify.v1.LabelButton;
import com.bratavan.nodes.spotify.v1.ResponseMapper;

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

/**
 * <code>NodeDialog</code> for the "GetACategory" Node.
 * Get Spotify catalog information for a single category used to tag items in Spotify (on, for example, the Spotify player’s “Browse” tab).
 *
 */
class GetACategoryNodeDialog extends NodeDialogPane {

    /**
     * Working copy that sits between the widgets and the framework settings; every load and save
     * overwrites all four of its values.
     */
    private final GetACategoryNodeSettings nodeSettings = new GetACategoryNodeSettings();

		private javax.swing.JTextField categoryId;
		private javax.swing.JTextField locale;
		private javax.swing.JCheckBox localeEnabled;
		private javax.swing.JComboBox<ResponseMapper> resultFormat;

    /**
     * Create the dialog.
     */
    GetACategoryNodeDialog() {
        // Must run in the constructor because it assigns the widget fields that loadSettingsFrom
        // and saveSettingsTo read; until then they are null.
        final Component optionsPanel = createOptionsPanel();
        addTab("Options", optionsPanel);
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

    c.gridy = 0;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    LabelButton categoryIdLabel = new LabelButton("Category Id:");
    panel.add(categoryIdLabel, c);

    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    // Empty placeholder in the middle column keeps this row's input aligned with the locale row,
    // whose middle column holds the checkbox.
    panel.add(new JLabel(""), c);

    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    categoryId = new JTextField(30);
    panel.add(categoryId, c);

    c.gridy++;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    LabelButton localeLabel = new LabelButton("Locale:");
    panel.add(localeLabel, c);

    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    localeEnabled = new JCheckBox();
    localeEnabled.addActionListener(e -> updateComponents());
    // Clicking the label toggles the checkbox; setSelected fires no action event, so
    // updateComponents has to be called here explicitly.
    localeLabel.addActionListener(e -> {
					localeEnabled.setSelected(!localeEnabled.isSelected());
					updateComponents();
				});
    panel.add(localeEnabled, c);

    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    locale = new JTextField(30);
    panel.add(locale, c);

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
    // The combo holds the same MAPPERS instances that getResponseMapper returns, so selecting its
    // result on load matches an existing item.
    resultFormat = new JComboBox<>(GetACategoryNodeSettings.MAPPERS);
    resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    panel.add(resultFormat, c);

    c.gridy++;

		return panel;
	}

	/**
	 * Only greys out the field; its text is still saved while the checkbox is off, and the model
	 * ignores it then.
	 */
	private void updateComponents() {
		locale.setEnabled(localeEnabled.isSelected());
	}

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings)
            throws InvalidSettingsException {
        nodeSettings.categoryId(categoryId.getText());
        nodeSettings.locale(locale.getText());
        nodeSettings.localeEnabled(localeEnabled.isSelected());
        // Stores only the mapper's identifier string; getResponseMapper later resolves it back to
        // an instance by matching identifiers.
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());

        // Validating before writing means an empty category id throws here and nothing is written
        // to the settings.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        categoryId.setText(nodeSettings.categoryId());
        locale.setText(nodeSettings.locale());
        localeEnabled.setSelected(nodeSettings.localeEnabled());
        // getResponseMapper throws if the stored identifier matches no entry in MAPPERS.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // Needed after load because setSelected above does not trigger the checkbox's action
        // listener.
        updateComponents();
    }
}
