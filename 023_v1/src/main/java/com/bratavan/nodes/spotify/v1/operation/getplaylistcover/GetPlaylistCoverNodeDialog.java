/*
 * Builds the settings dialog for the playlist-cover node: a single "Options" tab with a text field
 * for the playlist id and a combo box of result formats. Loading copies the stored settings into a
 * private GetPlaylistCoverNodeSettings buffer and from there into the widgets. Saving runs the
 * other way: widget values go into the buffer, which is validated before it is written out. The
 * combo box lists the shared MAPPERS instances, so a mapper read back from the settings can be
 * selected directly.
 */
package com.bratavan.nodes.spotify.v1.operation.getplaylistcover;

import com.bratavan.nodes.spotify.v1.LabelButton;
import com.bratavan.nodes.spotify.v1.ResponseMapper;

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

class GetPlaylistCoverNodeDialog
        extends
            NodeDialogPane {

    /**
     * Buffer between the widgets and the persisted settings; it is reused on every load and save,
     * so it holds whatever was last loaded or saved.
     */
    private final GetPlaylistCoverNodeSettings nodeSettings;
    private JTextField playlistId;
    private JComboBox<ResponseMapper> resultFormat;


    GetPlaylistCoverNodeDialog() {
        this.nodeSettings = new GetPlaylistCoverNodeSettings();
        addTab("Options", createOptionsPanel());
    }


    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        // Each row uses three grid columns: an east-anchored label, an empty spacer label, and a
        // field that takes all extra width because its weightx is 1.
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.gridy = 0;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        LabelButton playlistIdLabel = new LabelButton("Playlist Id:");
        panel.add(playlistIdLabel, constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        // Empty label that keeps the spacer column in place so the fields line up in the third
        // column.
        panel.add(new JLabel(""), constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        playlistId = new JTextField(30);
        panel.add(playlistId, constraints);


        // Second row repeats the first row's constraint pattern; gridx must be reset to 0 because
        // it was incremented along the first row.
        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // The combo box is filled with the same MAPPERS array that GetPlaylistCoverNodeSettings
        // searches, so loadSettingsFrom can select the mapper object it gets back.
        resultFormat = new JComboBox<ResponseMapper>(GetPlaylistCoverNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, constraints);


        constraints.gridy++;

        return panel;
    }


    private void updateComponents() {
    }


    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.playlistId(playlistId.getText());
        // Only the mapper's identifier string is stored; getResponseMapper later resolves it back
        // to the matching mapper.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validation runs before writing, so an empty playlist id raises InvalidSettingsException
        // here and the settings are not saved.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }


    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        playlistId.setText(nodeSettings.playlistId());
        // setSelectedItem matches against the combo's entries, which are the same MAPPERS
        // instances getResponseMapper returns.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }

}
