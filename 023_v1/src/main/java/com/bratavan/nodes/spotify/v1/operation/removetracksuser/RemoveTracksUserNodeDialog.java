/*
 * Builds the node's single "Options" tab and copies values between its widgets and a settings
 * object. The tab is a three-column grid with one row each for the ids text field, a JSON editor
 * for the body and a result-format combo box. On load, the stored settings fill the settings
 * object, which then fills the widgets. On save, the widgets fill the settings object, which is
 * validated before it is written, so invalid input raises InvalidSettingsException to the caller
 * instead of being stored.
 */
package com.bratavan.nodes.spotify.v1.operation.removetracksuser;

import com.bratavan.nodes.spotify.v1.LabelButton;
import com.bratavan.nodes.spotify.v1.ResponseMapper;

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

// This is the node dialog. This is solely a design item to let the user configure the node.
class RemoveTracksUserNodeDialog extends NodeDialogPane {

    /**
     * Working copy shared by both directions: it is filled from the widgets on save and from the
     * stored settings on load, so it holds whatever was copied last.
     */
    private final RemoveTracksUserNodeSettings nodeSettings = new RemoveTracksUserNodeSettings();

    private JTextField ids;

    private RTextScrollPane body;

    private JComboBox<ResponseMapper> resultFormat;

    /**
     * Builds all widgets once here, so the fields below are non-null by the time either settings
     * method runs.
     */
    RemoveTracksUserNodeDialog() {
        super();

        final Component options = createOptionsPanel();
        addTab("Options", options);
    }

    private Component createOptionsPanel() {

        // Each row places a label in column 0, an empty spacer in column 1 and the input in column
        // 2, then moves gridy down one row.
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;

        // ...	ids
        c.gridx = 0;
        // Labels take no extra width and sit right-aligned against their inputs.
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton idsLabel = new LabelButton("Ids:");
        panel.add(idsLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label keeps column 1 occupied so every input lands in column 2.
        panel.add(new JLabel(""), c);
        c.gridx++;
        // Weight 1 with horizontal fill makes the input take all spare width when the dialog is
        // widened.
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        ids = new JTextField(30);
        panel.add(ids, c);
        c.gridy++;

        // ...	body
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
        // JSON syntax highlighting with code folding helps when editing the request body.
        RSyntaxTextArea textArea = new RSyntaxTextArea();
        textArea.setCodeFoldingEnabled(true);
        textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
        textArea.setAntiAliasingEnabled(true);
        body = new RTextScrollPane(textArea);
        // Without a preferred size the scroll pane would collapse to a few lines in the grid.
        body.setPreferredSize(new Dimension(400, 300));
        panel.add(body, c);
        c.gridy++;

        // ...	resultFormat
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
        // The combo box holds the mapper objects themselves, from the same array the settings use,
        // so selection and lookup compare the same instances.
        resultFormat = new JComboBox<>(RemoveTracksUserNodeSettings.MAPPERS);
        // The renderer controls how each mapper is displayed in the list.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.ids(ids.getText());
        nodeSettings.body(body.getTextArea().getText());
        // Only the mapper's identifier is stored; getSelectedItem returns Object, hence the cast.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Settings might throw an InvalidSettingsException.
        nodeSettings.validateSettings();

        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        // Loading into the settings object first means missing keys take the settings' defaults
        // before the widgets are filled.
        nodeSettings.loadSettingsFrom(settings);

        ids.setText(nodeSettings.ids());
        body.getTextArea().setText(nodeSettings.body());
        // getResponseMapper throws NoSuchElementException if the stored format matches no entry in
        // the mapper array.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
