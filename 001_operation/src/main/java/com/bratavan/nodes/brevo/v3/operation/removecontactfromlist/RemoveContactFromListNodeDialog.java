/*
 * Builds the Swing options tab for this node and moves values between its three widgets and a
 * RemoveContactFromListNodeSettings instance. loadSettingsFrom fills the settings object from the
 * stored node settings and then pushes its values into the list id spinner, the JSON body editor
 * and the result format combo box. saveSettingsTo goes the other way: it reads the widgets back
 * into the same object, validates it and writes it out. The one settings object serves both
 * directions, so each save overwrites all three values with what the widgets show.
 */
package com.bratavan.nodes.brevo.v3.operation.removecontactfromlist;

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

class RemoveContactFromListNodeDialog extends NodeDialogPane {

    private final RemoveContactFromListNodeSettings nodeSettings;

    private JSpinner listId;
    private RTextScrollPane body;
    private JComboBox<ResponseMapper> resultFormat;

    RemoveContactFromListNodeDialog() {
        nodeSettings = new RemoveContactFromListNodeSettings();
        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays the settings out in a three-column GridBagLayout, one row per setting: a label anchored
     * east in column 0, an empty spacer label in column 1, and the editor in column 2. Only the
     * editor gets weightx 1, so it takes up extra width. The same constraints object is reused for
     * every cell, so weightx, fill and anchor are reset before each add.
     */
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
        LabelButton listIdLabel = new LabelButton("List Id:");
        panel.add(listIdLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Null minimum and maximum leave the spinner unbounded; it starts at the settings default
        // of 0 and steps by 1.
        listId = new JSpinner(new SpinnerNumberModel(
                RemoveContactFromListNodeSettings.LIST_ID_DEFAULT_VALUE,
                RemoveContactFromListNodeSettings.LIST_ID_MINIMUM_VALUE,
                RemoveContactFromListNodeSettings.LIST_ID_MAXIMUM_VALUE,
                Integer.valueOf(1)));
        panel.add(listId, c);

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
        // Gives the request body JSON highlighting and code folding; the 400x300 preferred size on
        // the scroll pane keeps the editor at a usable size in the grid.
        RSyntaxTextArea textArea = new RSyntaxTextArea();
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
        // The items are the shared MAPPERS instances, the same objects getResponseMapper returns,
        // so setSelectedItem in loadSettingsFrom can select them.
        resultFormat = new JComboBox<>(RemoveContactFromListNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.listId((Integer)listId.getValue());
        nodeSettings.body(body.getTextArea().getText());
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
        // Runs before anything is written, so an empty result format raises
        // InvalidSettingsException and the save stops.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        // The settings object is refreshed first so the widgets below show the stored values, or
        // the defaults where keys are absent.
        nodeSettings.loadSettingsFrom(settings);
        listId.setValue(nodeSettings.listId());
        body.getTextArea().setText(nodeSettings.body());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }

}
