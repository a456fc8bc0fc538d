/*
 * Builds a one-tab options form with a text field for the ids, a JSON editor for the request body
 * and a combo box for the result format, and copies values between these widgets and a
 * SaveTracksUserNodeSettings instance. Loading fills nodeSettings from the framework settings
 * first and then pushes its values into the widgets. Saving runs the other way: it pulls the
 * widget values into nodeSettings, validates them, and only then writes them out. A validation
 * failure stops the save with an InvalidSettingsException, so nothing invalid is written.
 */
package com.bratavan.nodes.spotify.v1.operation.savetracksuser;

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

/**
 * <code>NodeDialog</code> for the "SaveTracksUser" Node. 
 * <p>Save tracks for current user.</p>
 *
 * This node dialog derives from {@link NodeDialogPane} and allows users to modify settings 
 * using standard Swing components. It automatically handles loading and saving of settings
 * using {@link SaveTracksUserNodeSettings}.
 */
class SaveTracksUserNodeDialog extends NodeDialogPane {

    /**
     * Used only as a buffer between the framework settings and the widgets; the node model holds
     * its own separate instance.
     */
    private final SaveTracksUserNodeSettings nodeSettings = new SaveTracksUserNodeSettings();

    /**
     * Created in createOptionsPanel, which the constructor calls, so these fields are set before
     * either load or save can run.
     */
    private JTextField ids;
    private RTextScrollPane body;
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * The constructor.
     */
    SaveTracksUserNodeDialog() {
        // The whole form is built once here; later loads only change the widget contents.
        addTab("Options", createOptionsPanel());
    }

    // =========================================================================
    // Create Components
    // =========================================================================

    private Component createOptionsPanel() {
        // Each row has the same three columns: a label anchored east at gridx 0, an empty spacer
        // label at gridx 1, and the input at gridx 2 with weightx 1. Because only the input column
        // has weight, only that column widens when the dialog is resized.
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        
        // One constraints object is reused for every add, because GridBagLayout copies the
        // constraints on each add. That is why every row resets gridx, weightx, fill and anchor
        // instead of keeping the previous row's values.
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(2, 2, 2, 2);
        
        constraints.gridy = 0;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;        
        final LabelButton idsLabel = new LabelButton("Ids:");
        panel.add(idsLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);
                
        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        this.ids = new JTextField(30);
        panel.add(this.ids, constraints);
        
        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;        
        final LabelButton bodyLabel = new LabelButton("Body:");
        panel.add(bodyLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);
                
        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // Code folding and the JSON syntax style only affect editing; the text is sent as it is
        // and checked later against the body schema in validateSettings.
        final RSyntaxTextArea textArea = new RSyntaxTextArea();
        textArea.setCodeFoldingEnabled(true);
        textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
        textArea.setAntiAliasingEnabled(true);
        this.body = new RTextScrollPane(textArea);
        // The fill is horizontal only, so the editor's height stays at this preferred 300 pixels
        // while its width can grow.
        this.body.setPreferredSize(new Dimension(400, 300));
        panel.add(this.body, constraints);
                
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
        // The combo box holds the same MAPPERS array that the settings class uses to resolve
        // identifiers, so any selectable entry maps back through getResponseMapper.
        this.resultFormat = new JComboBox<>(SaveTracksUserNodeSettings.MAPPERS);
        this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(this.resultFormat, constraints);
        constraints.gridy++; // go to new line
        
        return panel;
    }

    // =========================================================================
    // Set new values to components
    // =========================================================================

    private void updateComponents() {
    }

    // =========================================================================
    // Save the Settings (menu)
    // =========================================================================

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        //
        // Update settings first
        //
        this.nodeSettings.ids(this.ids.getText());
        // The text is read from the inner text area, not from the scroll pane that wraps it.
        this.nodeSettings.body(this.body.getTextArea().getText());
        // Only the mapper's identifier string is stored; the settings turn it back into a mapper
        // object by matching it against MAPPERS.
        this.nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());

        //
        // Then validate
        //
        this.nodeSettings.validateSettings();

        //
        // Write settings to the "settings" object
        //
        this.nodeSettings.saveSettingsTo(settings);
    }

    // =========================================================================
    // Read Settings with new content (new node, or double click)
    // =========================================================================

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
        //
        // Load settings object first
        //
        this.nodeSettings.loadSettingsFrom(settings);

        //
        // And then read in the values
        //
        this.ids.setText(this.nodeSettings.ids());
        // The settings hold the raw body text, so it is restored verbatim, including any
        // formatting the user typed.
        this.body.getTextArea().setText(this.nodeSettings.body());
        // getResponseMapper throws NoSuchElementException when the stored identifier matches no
        // entry in MAPPERS, so loading fails on an unknown format instead of leaving an arbitrary
        // entry selected.
        this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());

        //
        // And update the components (if enabled, etc.)
        //
        updateComponents();
    }
}
