/*
 * Builds the single "Options" tab, where the user edits the playlist id, an optional ids value
 * switched on by a checkbox, and the result format. The dialog keeps its own settings object
 * between the framework and the widgets. Loading copies stored settings into that object and then
 * into the widgets. Saving copies the widgets back, validates them and only then writes, so an
 * empty playlist id is rejected here. The ids field's enabled state follows the checkbox through
 * updateComponents, which runs after every toggle and after every load.
 */
package com.bratavan.nodes.spotify.v1.operation.checkifuserfollowsplaylist;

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

class CheckIfUserFollowsPlaylistNodeDialog extends NodeDialogPane {

    /**
     * Scratch holder reused by every load and save; it holds the dialog's last copied values, not
     * the model's, which has its own instance.
     */
    private final CheckIfUserFollowsPlaylistNodeSettings nodeSettings = new CheckIfUserFollowsPlaylistNodeSettings();

    private JTextField playlistId;
    private JTextField ids;
    private JCheckBox idsEnabled;
    private JComboBox<ResponseMapper> resultFormat;

    CheckIfUserFollowsPlaylistNodeDialog() {
        // Components are built once here, so every widget field is non-null before the framework
        // first calls loadSettingsFrom.
        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays out three rows on a three-column grid: a right-aligned label, a middle cell holding the
     * checkbox or an empty spacer, and an input that takes all spare width through weightx 1.
     */
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
            final LabelButton playlistLabel = new LabelButton("Playlist Id:");
            panel.add(playlistLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
            // Empty spacer fills the middle column that the ids row uses for its checkbox.
            panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
            playlistId = new JTextField(30);
            panel.add(playlistId, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
            final LabelButton idsLabel = new LabelButton("Ids:");
            panel.add(idsLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
            idsEnabled = new JCheckBox();
            idsEnabled.addActionListener(e -> updateComponents());
            // Clicking the label toggles the checkbox in code; setSelected fires no ActionEvent,
            // so the checkbox listener does not run and updateComponents must be called here as
            // well.
            idsLabel.addActionListener(e -> {
                idsEnabled.setSelected(!idsEnabled.isSelected());
                updateComponents();
            });
            panel.add(idsEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
            ids = new JTextField(30);
            panel.add(ids, c);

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
            // The entries are the settings' static MAPPERS instances, the same objects
            // getResponseMapper returns, so setSelectedItem during loading finds the stored
            // choice.
            resultFormat = new JComboBox<>(CheckIfUserFollowsPlaylistNodeSettings.MAPPERS);
            resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
            panel.add(resultFormat, c);

        c.gridy++;
        return panel;
    }

    /**
     * The ids text stays in the field while it is disabled; only the checkbox decides whether the
     * model sends it.
     */
    private void updateComponents() {
        ids.setEnabled(idsEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.playlistId(playlistId.getText());
        nodeSettings.ids(ids.getText());
        nodeSettings.idsEnabled(idsEnabled.isSelected());
        // Only the mapper's identifier string is stored; loading maps it back to a mapper
        // instance.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation runs before anything is written, so a missing playlist id throws
        // InvalidSettingsException and nothing reaches the framework's settings.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        playlistId.setText(nodeSettings.playlistId());
        ids.setText(nodeSettings.ids());
        idsEnabled.setSelected(nodeSettings.idsEnabled());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Runs after the checkbox is set, so the ids field's enabled state matches the loaded
        // value.
        updateComponents();
    }
}
